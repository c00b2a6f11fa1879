package com.prilevan.permissionanalyzer.audit;

import com.prilevan.permissionanalyzer.application.E4LifeCycle;
import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.ApplyFilterHandler;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.ApplyFilterToolControl;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.TraceHideInheritedToolControl;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.parts.ScanResultsPart;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Membership;
import com.prilevan.permissionanalyzer.data.ScanLogItem;
import com.prilevan.permissionanalyzer.data.StoreTestSupport;
import com.prilevan.permissionanalyzer.scan.ScanTestSupport;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.model.application.ui.menu.MToolControl;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * A scanned folder tree in a fresh store and the audit parts on it, as the workbench would set them up: the parts
 * are made with their services (injected fields, post-construct and selection methods), and the services stand in
 * for the workbench's. Dialogs that open while a test runs are closed and their texts kept. Registered as an
 * extension of the test, it scans the folders before each test and removes them after it.
 */
final class AuditFixture implements BeforeEachCallback, AfterEachCallback {

	static final String ACL_PART = "com.prilevan.permissionanalyzer.application.part.aclpart";

	Path home;

	Path root;

	Display display;

	Shell shell;

	final Parts parts = new Parts();

	final ESelectionService selection = selectionService();

	final MApplication application = MApplicationFactory.INSTANCE.createApplication();

	/** Texts of the dialogs closed while the test ran. */
	final List<String> closedDialogs = new ArrayList<String>();

	/** The commands the program ran through the handler service, by order. */
	final List<String> executedCommands = new ArrayList<String>();

	/** Runs in place of the next commands the program executes, in order. */
	final Deque<Runnable> commandHandlers = new ArrayDeque<Runnable>();

	/** The owner of the scanned folders, and their group. */
	Member owner;

	Member group;

	FilePart filePart;

	MPart filePartModel;

	ApplyFilterToolControl applyFilterControl;

	private final List<Object> selectionListeners = new ArrayList<Object>();

	private Object currentSelection;

	private boolean closing;

	@Override
	public void beforeEach(ExtensionContext context) throws Exception {
		home = Files.createTempDirectory("audit");
		root = home.resolve("Shares");
		E4LifeCycle.restricted = true;
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(1000, 700);
		startDialogCloser();
		ScanTestSupport.freshSettings();
		PermissionSettings.getInstance().loadSettings();
		StoreTestSupport.openStore(home);
		FilterStore.getInstance().getFilters().clear();
		scanFolders();
	}

	/**
	 * Makes the folders Shares/{Finance/{Reports/q1.txt, budget.txt}, Public/readme.txt, Staff/} and scans them into the
	 * store with the local groups of this machine.
	 */
	private void scanFolders() throws Exception {
		Path reports = Files.createDirectories(root.resolve("Finance").resolve("Reports"));
		write(reports.resolve("q1.txt"), "rw-r-----");
		write(root.resolve("Finance").resolve("budget.txt"), "rw-------");
		Files.createDirectories(root.resolve("Public"));
		write(root.resolve("Public").resolve("readme.txt"), "rw-r--r--");
		Files.createDirectories(root.resolve("Staff"));
		Files.setPosixFilePermissions(root.resolve("Staff"), PosixFilePermissions.fromString("rwx------"));
		Files.setPosixFilePermissions(root.resolve("Finance"), PosixFilePermissions.fromString("rwxr-x---"));
		Files.setPosixFilePermissions(root.resolve("Public"), PosixFilePermissions.fromString("rwxr-xr-x"));

		PermissionSettings.getInstance().getRules().add(ScanTestSupport.folderTarget(root.toString()));
		// the scan perspective; the fill-database button of its results part runs the scan
		ScanResultsPart results = ScanTestSupport.scanPerspective(shell);
		ScanTestSupport.scan(results);
		List<ScanLogItem> errors = ScanTestSupport.errors(results, root.toString());
		if (!errors.isEmpty()) {
			throw new IllegalStateException("the scan reported an error: " + errors);
		}
		// the owner is a member of the group of the folders (its primary group); the local group scan stores the group
		// by its name and its members as accounts of their own, apart from the owner found in the access entries
		owner = Member.findOne("SID = ?", "S-1-22-1-" + Files.getAttribute(root, "unix:uid"));
		group = Member.findOne("NAME = ? AND IS_GROUP = ?",
				Files.readAttributes(root, PosixFileAttributes.class).group().getName(), Boolean.TRUE);
		new Membership(group.getId(), owner.getId()).save();
		FilterStore.getInstance().setTreeIds(null);
	}

	private static void write(Path file, String mode) throws Exception {
		Files.write(file, file.getFileName().toString().getBytes(StandardCharsets.UTF_8));
		Files.setPosixFilePermissions(file, PosixFilePermissions.fromString(mode));
	}

	/** Opens the file part and fills its tree as the apply-filter command does. */
	void openAuditTree() throws Exception {
		openFilePart();
		execute(new ApplyFilterHandler());
	}

	/** Opens the file part, its model element (with the apply-filter tool control in its toolbar) included. */
	FilePart openFilePart() throws Exception {
		applyFilterControl = new ApplyFilterToolControl();
		Composite toolbarArea = new Composite(shell, SWT.NONE);
		invokeAnnotated(applyFilterControl, PostConstruct.class, toolbarArea);
		filePartModel = parts.add("com.prilevan.permissionanalyzer.application.part.filepart", null);
		MToolBar toolbar = MMenuFactory.INSTANCE.createToolBar();
		MToolControl control = MMenuFactory.INSTANCE.createToolControl();
		control.setElementId("");
		control.setObject(applyFilterControl);
		toolbar.getChildren().add(control);
		filePartModel.setToolbar(toolbar);
		filePart = make(FilePart.class, filePartModel);
		parts.fallback = filePartModel;
		shell.layout(true, true);
		shell.open();
		spin();
		return filePart;
	}

	/** Makes the part of a model element in the shell (ScanTestSupport.make) with the fixture's services. */
	<T> T make(Class<T> type, MPart model) throws Exception {
		T part = ScanTestSupport.make(type, shell, model, t -> service(t, model));
		selectionListeners.add(part);
		return part;
	}

	/** Selects a file in the audit tree (its access list loaded by the tree): the file part publishes it. */
	FileInfo selectInTree(String name) throws Exception {
		for (Object element : (List<?>) filePart.getTree().getInput()) {
			if (((FileInfo) element).getName().equals(name)) {
				select(element);
				return (FileInfo) element;
			}
		}
		throw new IllegalStateException(name + " is not in the tree");
	}

	/** Makes a part with a model element of the given id. */
	<T> T makePart(Class<T> type, String id) throws Exception {
		MPart model = parts.add(id, null);
		return make(type, model);
	}

	/** Makes a part whose model element has a toolbar holding the given tool control. */
	<T> T makePartWithToolControl(Class<T> type, String id, Object toolControl) throws Exception {
		MPart model = parts.add(id, null);
		MToolBar toolbar = MMenuFactory.INSTANCE.createToolBar();
		MToolControl control = MMenuFactory.INSTANCE.createToolControl();
		control.setObject(toolControl);
		toolbar.getChildren().add(control);
		model.setToolbar(toolbar);
		return make(type, model);
	}

	/** Makes the "hide inherited" tool control of the trace part toolbar. */
	TraceHideInheritedToolControl makeHideInheritedControl() throws Exception {
		TraceHideInheritedToolControl control = new TraceHideInheritedToolControl();
		lastControlArea = new Composite(shell, SWT.NONE);
		invokeAnnotated(control, PostConstruct.class, lastControlArea);
		return control;
	}

	/** The composite the last tool control was made in. */
	Composite lastControlArea;

	/** The services the workbench gives a part or handler, by type. */
	Object service(Class<?> type, MPart model) {
		if (type == ESelectionService.class) {
			return selection;
		}
		if (type == EPartService.class) {
			return parts.service;
		}
		if (type == MApplication.class) {
			return application;
		}
		if (model != null && type.isInstance(model)) {
			return model;
		}
		if (type == Shell.class) {
			return shell;
		}
		if (type == ECommandService.class) {
			return commandService();
		}
		if (type == EHandlerService.class) {
			return handlerService();
		}
		if (type.isInterface()) {
			return nullService(type);
		}
		return null;
	}

	/** Publishes a selection as the file part does and lets every part react to it. */
	void select(Object element) throws Exception {
		selection.setSelection(element == null ? StructuredSelection.EMPTY : new StructuredSelection(element));
		spin();
	}

	/** Runs the selection methods of the parts with the current selection, as the workbench does on a change. */
	void fireSelection() throws Exception {
		Object current = currentSelection;
		for (Object part : new ArrayList<Object>(selectionListeners)) {
			for (Method method : part.getClass().getMethods()) {
				if (method.isAnnotationPresent(Inject.class) && hasNamedSelection(method)) {
					Object[] args = new Object[method.getParameterCount()];
					Parameter[] params = method.getParameters();
					for (int i = 0; i < params.length; i++) {
						args[i] = isSelectionParameter(params[i]) ? current : service(params[i].getType(), null);
					}
					invoke(method, part, args);
				}
			}
		}
	}

	private static boolean hasNamedSelection(Method method) {
		for (Parameter p : method.getParameters()) {
			if (isSelectionParameter(p)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isSelectionParameter(Parameter p) {
		Named named = p.getAnnotation(Named.class);
		return named != null && IServiceConstants.ACTIVE_SELECTION.equals(named.value());
	}

	/** Runs the method of an object carrying the annotation, its arguments given by type. */
	Object invokeAnnotated(Object target, Class<? extends Annotation> annotation, Object... given) throws Exception {
		for (Method method : target.getClass().getMethods()) {
			if (method.isAnnotationPresent(annotation)) {
				return invoke(method, target, arguments(method, given));
			}
		}
		for (Method method : target.getClass().getDeclaredMethods()) {
			if (method.isAnnotationPresent(annotation)) {
				method.setAccessible(true);
				return invoke(method, target, arguments(method, given));
			}
		}
		throw new IllegalArgumentException(target.getClass() + " has no method annotated " + annotation);
	}

	/** Runs a handler's @Execute method with the services and the given values as its arguments. */
	Object execute(Object handler, Object... given) throws Exception {
		Object result = invokeAnnotated(handler, org.eclipse.e4.core.di.annotations.Execute.class, given);
		spin();
		return result;
	}

	/** Runs a handler's @CanExecute method. */
	boolean canExecute(Object handler, Object... given) throws Exception {
		return (Boolean) invokeAnnotated(handler, org.eclipse.e4.core.di.annotations.CanExecute.class, given);
	}

	private Object[] arguments(Method method, Object... given) {
		Parameter[] params = method.getParameters();
		Object[] args = new Object[params.length];
		for (int i = 0; i < params.length; i++) {
			Object value = null;
			boolean found = false;
			for (Object g : given) {
				if (g != null && params[i].getType().isInstance(g)) {
					value = g;
					found = true;
					break;
				}
			}
			if (!found && params[i].getAnnotation(Named.class) != null) {
				value = null;
			} else if (!found) {
				value = service(params[i].getType(), null);
			}
			args[i] = value;
		}
		return args;
	}

	private static Object invoke(Method method, Object target, Object[] args) throws Exception {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		}
	}

	/** Runs the UI event loop until nothing is left to do. */
	void spin() {
		for (int i = 0; i < 50; i++) {
			while (display.readAndDispatch()) {
				// dispatch
			}
		}
	}

	/** Runs on the next dialogs that open, in order, before the dialog's default button is pressed. */
	final Deque<java.util.function.Consumer<Shell>> dialogActions = new ArrayDeque<java.util.function.Consumer<Shell>>();

	/**
	 * Answers every dialog that opens over the shell (progress dialogs aside): runs the next queued action on it, then
	 * presses its default button, or closes it if it has none; the texts of the dialog are kept.
	 */
	private void startDialogCloser() {
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				if (closing || display.isDisposed()) {
					return;
				}
				for (Shell open : display.getShells()) {
					if (open != shell && !open.isDisposed() && open.isVisible()
							&& (open.getStyle() & SWT.APPLICATION_MODAL) != 0
							&& !(open.getData() instanceof ProgressMonitorDialog)) {
						StringBuilder texts = new StringBuilder(open.getText());
						collectTexts(open, texts);
						closedDialogs.add(texts.toString());
						java.util.function.Consumer<Shell> action = dialogActions.poll();
						if (action != null) {
							action.accept(open);
						}
						if (!open.isDisposed()) {
							Button button = open.getDefaultButton();
							if (button != null && button.isEnabled()) {
								button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
							}
						}
						if (!open.isDisposed()) {
							open.close();
						}
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	/** The first control of a type in a composite, depth first. */
	static <C extends Control> C find(Composite composite, Class<C> type, java.util.function.Predicate<C> test) {
		for (Control control : composite.getChildren()) {
			if (type.isInstance(control) && test.test(type.cast(control))) {
				return type.cast(control);
			}
			if (control instanceof Composite) {
				C found = find((Composite) control, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collectTexts(Composite composite, StringBuilder texts) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Label) {
				texts.append('|').append(((Label) control).getText());
			} else if (control instanceof Text) {
				texts.append('|').append(((Text) control).getText());
			} else if (control instanceof Button) {
				texts.append('|').append(((Button) control).getText());
			}
			if (control instanceof Composite) {
				collectTexts((Composite) control, texts);
			}
		}
	}

	/** The values of the first column of each row of a query. */
	static List<Object> column(String sql, Object... params) throws Exception {
		List<Object> values = new ArrayList<Object>();
		for (Object[] row : ScanTestSupport.rows(sql, params)) {
			values.add(row[0]);
		}
		return values;
	}

	/** The stored file of a name. */
	static FileInfo file(String name) throws Exception {
		List<Object> ids = column("SELECT ID FROM FILE_INFO WHERE NAME = ?", name);
		if (ids.size() != 1) {
			throw new IllegalStateException(ids.size() + " files named " + name);
		}
		return FileInfo.findById((Integer) ids.get(0));
	}

	private ECommandService commandService() {
		return (ECommandService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ECommandService.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("createCommand")) {
							String id = String.valueOf(args[0]);
							// the program keeps most command ids hidden (empty); the manager needs one
							return new org.eclipse.core.commands.ParameterizedCommand(
									new org.eclipse.core.commands.CommandManager()
											.getCommand(id.isEmpty() ? "hidden.command" : id), null);
						}
						return defaultValue(method.getReturnType());
					}
				});
	}

	private EHandlerService handlerService() {
		return (EHandlerService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { EHandlerService.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("executeHandler")) {
							executedCommands.add(String.valueOf(args[0]));
							Runnable next = commandHandlers.poll();
							if (next != null) {
								next.run();
							}
							return null;
						}
						return defaultValue(method.getReturnType());
					}
				});
	}

	/** The selection service: keeps the selection the file part publishes and lets every part react to it. */
	private ESelectionService selectionService() {
		return (ESelectionService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ESelectionService.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
						switch (method.getName()) {
						case "setSelection":
						case "setPostSelection":
							currentSelection = args[0];
							fireSelection();
							return null;
						case "getSelection":
							return currentSelection;
						default:
							return defaultValue(method.getReturnType());
						}
					}
				});
	}

	static Object nullService(Class<?> type) {
		return Proxy.newProxyInstance(AuditFixture.class.getClassLoader(), new Class<?>[] { type },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("equals")) {
							return proxy == args[0];
						}
						if (method.getName().equals("hashCode")) {
							return System.identityHashCode(proxy);
						}
						return defaultValue(method.getReturnType());
					}
				});
	}

	static Object defaultValue(Class<?> type) {
		if (type == boolean.class) {
			return Boolean.FALSE;
		}
		if (type == int.class || type == short.class || type == byte.class) {
			return 0;
		}
		if (type == long.class) {
			return 0L;
		}
		if (type == double.class || type == float.class) {
			return 0.0;
		}
		if (type == char.class) {
			return '\0';
		}
		return null;
	}

	@Override
	public void afterEach(ExtensionContext context) throws Exception {
		closing = true;
		if (!shell.isDisposed()) {
			shell.dispose();
		}
		for (Shell open : display.getShells()) {
			open.dispose();
		}
		FilterStore.getInstance().getFilters().clear();
		FilterStore.getInstance().setTreeIds(null);
		FilterStore.getInstance().setTableIds(null);
		StoreTestSupport.closeStore();
		try (Stream<Path> files = Files.walk(home)) {
			for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(file);
			}
		}
	}

	/**
	 * The part service: finds the model element of a part by id. The code of the program looks some parts up by ids
	 * it keeps hidden (empty); those lookups get the elements queued for them, else the file part.
	 */
	final class Parts {
		final Map<String, MPart> byId = new HashMap<String, MPart>();

		final Deque<MPart> hiddenIdLookups = new ArrayDeque<MPart>();

		final List<MPart> activated = new ArrayList<MPart>();

		MPart fallback;

		final EPartService service = (EPartService) Proxy.newProxyInstance(AuditFixture.class.getClassLoader(),
				new Class<?>[] { EPartService.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						switch (method.getName()) {
						case "findPart":
							return find((String) args[0]);
						case "activate":
						case "showPart":
						case "bringToTop":
							MPart part = (MPart) args[0];
							activated.add(part);
							return method.getReturnType() == void.class ? null : part;
						case "getParts":
							return new ArrayList<MPart>(byId.values());
						default:
							return defaultValue(method.getReturnType());
						}
					}
				});

		MPart add(String id, Object object) {
			MPart part = MBasicFactory.INSTANCE.createPart();
			part.setElementId(id);
			part.setObject(object);
			byId.put(id, part);
			return part;
		}

		MPart find(String id) {
			if (id == null || id.isEmpty()) {
				MPart queued = hiddenIdLookups.poll();
				return queued != null ? queued : fallback;
			}
			return byId.get(id);
		}
	}
}
