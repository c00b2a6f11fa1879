package com.prilevan.permissionanalyzer.scan;

import com.prilevan.permissionanalyzer.application.AccessLevel;
import com.prilevan.permissionanalyzer.application.AuthMethod;
import com.prilevan.permissionanalyzer.application.OsgiTestRuntime;
import com.prilevan.permissionanalyzer.application.PermissionEntry;
import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.ScanMode;
import com.prilevan.permissionanalyzer.application.ScanSettings;
import com.prilevan.permissionanalyzer.application.parts.ScanFoldersPart;
import com.prilevan.permissionanalyzer.application.parts.ScanLdapPart;
import com.prilevan.permissionanalyzer.application.parts.ScanResultsPart;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.ScanLogItem;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import stubs.ldap.DirectoryHost;

/**
 * Test support of the scan tests: the parts of the scan perspective made as the workbench makes them (injected
 * fields, post-construct method in a composite of the shell), with services that do nothing but find the parts
 * made in the shell (or those a caller gives); a scan started from the scan results part; the rows the scan stored.
 */
public final class ScanTestSupport {

	private ScanTestSupport() {
	}

	/** The rows of a query, each as its column values. */
	public static List<Object[]> rows(String sql, Object... params) throws DBException, SQLException {
		List<Object[]> rows = new ArrayList<>();
		ResultSet rs = DBObject.query(sql, params);
		try {
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[columns];
				for (int i = 0; i < columns; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
		} finally {
			DBObject.closeResultSet(rs);
		}
		return rows;
	}

	/** A folder target as the folders part adds it: checked, its subfolders and shares included. */
	public static PermissionEntry folderTarget(String path) {
		PermissionEntry entry = new PermissionEntry();
		entry.setPath(path);
		entry.setLevel(AccessLevel.DIRECTORY);
		entry.setValid(true);
		entry.setEnabled(true);
		entry.setShared(true);
		entry.setRecursive(true);
		return entry;
	}

	/** A connection to the directory host on loopback, bound with the given password. */
	public static ScanSettings directoryConnection(int port, String password) {
		ScanSettings settings = new ScanSettings();
		settings.setDescription("localhost");
		settings.setLimit(port);
		settings.setFolder(DirectoryHost.BIND_DN);
		settings.setPattern(password);
		settings.setMode(ScanMode.PLAIN);
		settings.setScope(AuthMethod.SIMPLE);
		return settings;
	}

	/** The errors the scan logged about a location (a folder, a share). */
	@SuppressWarnings("unchecked")
	public static List<ScanLogItem> errors(ScanResultsPart part, String location) throws Exception {
		List<ScanLogItem> errors = new ArrayList<>();
		for (ScanLogItem item : (List<ScanLogItem>) field(part, "items")) {
			if (item.getSeverity() == ScanLogItem.Severity.ERROR && item.getMessage().contains(location)) {
				errors.add(item);
			}
		}
		return errors;
	}

	/** The parts made in the current shell, which the part service finds. */
	private static final List<MPart> PARTS = new ArrayList<>();

	private static Shell shell;

	/** Makes a part in a composite of its own in the shell. */
	public static <T> T make(Class<T> type, Shell in) throws Exception {
		return make(type, in, MBasicFactory.INSTANCE.createPart(), ScanTestSupport::service);
	}

	/** Makes the part of a model element in a composite of its own in the shell, with the services given by type. */
	public static <T> T make(Class<T> type, Shell in, MPart model, Function<Class<?>, Object> services)
			throws Exception {
		if (shell != in) {
			PARTS.clear();
			shell = in;
		}
		Composite parent = new Composite(in, SWT.NONE);
		T part = type.getDeclaredConstructor().newInstance();
		model.setObject(part);
		model.setWidget(parent);
		PARTS.add(model);
		for (Field field : type.getDeclaredFields()) {
			if (field.isAnnotationPresent(Inject.class)) {
				field.setAccessible(true);
				field.set(part, services.apply(field.getType()));
			}
		}
		for (Method method : type.getMethods()) {
			if (method.isAnnotationPresent(PostConstruct.class)) {
				Object[] args = new Object[method.getParameterCount()];
				for (int i = 0; i < args.length; i++) {
					Class<?> param = method.getParameterTypes()[i];
					args[i] = param.isInstance(parent) ? parent : services.apply(param);
				}
				method.invoke(part, args);
			} else if (method.isAnnotationPresent(PreDestroy.class)) {
				// the part is removed with its window
				in.addDisposeListener(e -> {
					try {
						method.invoke(part);
					} catch (ReflectiveOperationException ex) {
						throw new IllegalStateException(ex);
					}
				});
			}
		}
		in.layout(true, true);
		return part;
	}

	/** A part made in the current shell. */
	public static <T> T part(Class<T> type) {
		for (MPart model : PARTS) {
			if (type.isInstance(model.getObject())) {
				return type.cast(model.getObject());
			}
		}
		throw new IllegalStateException("no " + type.getSimpleName() + " was made");
	}

	/** The add button of the folders or the directory part: the one before its apply button. */
	public static Button addButton(Object part) throws Exception {
		for (MPart model : PARTS) {
			if (model.getObject() == part) {
				List<Button> buttons = UiDriver.all((Composite) model.getWidget(), Button.class);
				return buttons.get(buttons.indexOf(field(part, "applyButton")) - 1);
			}
		}
		throw new IllegalStateException(part + " was not made");
	}

	/** Types the path in the folders part's path field and presses its add button (see pressAdd). */
	public static List<UiDriver.Seen> addFolder(String path) throws Exception {
		ScanFoldersPart folders = part(ScanFoldersPart.class);
		((Text) field(folders, "pathText")).setText(path);
		return pressAdd(addButton(folders));
	}

	/**
	 * Presses the add button of the folders or the directory part. The settings save that follows stops on the
	 * hidden cipher name and says so: its message is answered with OK. Returns the dialogs seen.
	 */
	public static List<UiDriver.Seen> pressAdd(Button add) {
		return UiDriver.answering(seen -> seen.window instanceof MessageDialog ? 0 : UiDriver.LEAVE,
				() -> UiDriver.click(add));
	}

	/**
	 * The settings of the program as a user finds them who added no folder target, connection or directory rule.
	 */
	public static PermissionSettings freshSettings() throws Exception {
		// the platform (preferences, registry) the settings of the program live in
		OsgiTestRuntime.startWithDisplay();
		PermissionSettings settings = PermissionSettings.getInstance();
		settings.setRules(new ArrayList<>());
		settings.setEntries(new ArrayList<>());
		settings.setGroups(new ArrayList<>());
		return settings;
	}

	/** Makes the folders, directory and scan results parts of the scan perspective. */
	public static ScanResultsPart scanPerspective(Shell in) throws Exception {
		make(ScanFoldersPart.class, in);
		make(ScanLdapPart.class, in);
		ScanResultsPart part = make(ScanResultsPart.class, in);
		// the directory part asks its first confirmation a second after it opens
		UiDriver.settle(1100);
		return part;
	}

	/**
	 * Starts the scan of the settings' folder targets and directory rules as the part's button does, and lets the
	 * UI thread run until the scan has ended and the part has enabled its button again.
	 */
	@SuppressWarnings("unchecked")
	public static void scan(ScanResultsPart part) throws Exception {
		List<ScanLogItem> items = (List<ScanLogItem>) field(part, "items");
		Button start = (Button) field(part, "fillDatabaseButton");
		int before = items.size();
		part.startScan();
		long end = System.currentTimeMillis() + 120_000;
		while (System.currentTimeMillis() < end) {
			UiDriver.settle(50);
			for (ScanLogItem item : new ArrayList<>(items.subList(before, items.size()))) {
				if ("The scan has ended".equals(item.getMessage()) && start.getEnabled()) {
					return;
				}
			}
		}
		throw new AssertionError("the scan did not end: " + items);
	}

	/** The value of a field of an object, whatever its access. */
	public static Object field(Object target, String name) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static Object service(Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Class<?> returned = method.getReturnType();
			if (method.getDeclaringClass() == Object.class) {
				return method.getName().equals("equals") ? proxy == args[0]
						: method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
			}
			if (Collection.class.isAssignableFrom(returned)) {
				return new ArrayList<>(PARTS);
			}
			return returned == boolean.class ? Boolean.FALSE : null;
		});
	}
}
