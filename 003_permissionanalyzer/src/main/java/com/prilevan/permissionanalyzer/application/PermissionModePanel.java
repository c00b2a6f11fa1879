/*
 * Builds a wrapping status label and a three-column grid of thirteen special-permission
 * checkboxes, all starting checked. It then adds allow, deny and browse checkboxes and exposes
 * each of them through getters. When the panel is activated, setActive reads the scope from the
 * first settings page, cast to GroupScopePage, and sets the status text to match; one scope also
 * forces the browse box on. refresh clears the browse box again. All label text comes from a
 * static table built when the class loads, through toChars and decodeXorString.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.ArrayList;
import java.util.List;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 權限類型篩選面板。
 */
class PermissionModePanel extends BasePanel {

    private Label statusLabel;
    /**
     * Checkboxes are added in creation order, so list position i matches the index i passed to
     * PermissionDisplay.
     */
    private List<Button> userButtons = new ArrayList<>();
    private Button allowButton;
    private Button denyButton;
    private Button browseButton;
    private static final String[] labels = new String[] {
            decodeXorString(toChars("")),
            decodeXorString(toChars("")),
            decodeXorString(toChars("")),
            decodeXorString(toChars("")),
            decodeXorString(toChars("")),
            decodeXorString(toChars("")),
            decodeXorString(toChars("")),
            decodeXorString(toChars("")),
            decodeXorString(toChars("")),
            decodeXorString(toChars("")) };

    public PermissionModePanel(Composite parent, int style) {
        super(parent, style);

        GridLayout layout = new GridLayout(1, false);
        layout.marginLeft = 20;
        layout.marginRight = 20;
        layout.marginTop = 20;
        layout.marginBottom = 20;
        this.setLayout(layout);

        statusLabel = new Label(this, SWT.WRAP);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        statusLabel.setLayoutData(gd);
        statusLabel.setText(labels[1]);

        // An empty composite with a 20-pixel height hint serves as vertical spacing before the
        // checkbox grid.
        Composite bar = new Composite(this, SWT.NONE);
        GridData bgd = new GridData();
        bgd.heightHint = 20;
        bar.setLayoutData(bgd);

        Composite specialGroup = new Composite(this, SWT.NONE);
        GridLayout sgLayout = new GridLayout(3, false);
        // The negative left margin shifts the grid 5 pixels to the left inside its cell.
        sgLayout.marginLeft = -5;
        sgLayout.marginTop = 10;
        specialGroup.setLayout(sgLayout);
        specialGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Thirteen is a fixed count. The loop index goes to both describeSpecial and specialIcon,
        // so each box's text and icon refer to the same special type.
        for (int i = 0; i < 13; i++) {
            Button button = new Button(specialGroup, SWT.CHECK);
            String specialName = PermissionDisplay.describeSpecial(i, false, null);
            button.setText(specialName);

            button.setImage(PermissionDisplay.specialIcon(i, false, true));
            button.setSelection(true);

            userButtons.add(button);
        }

        Composite bar2 = new Composite(this, SWT.NONE);
        GridData b2gd = new GridData();
        b2gd.heightHint = 20;
        bar2.setLayoutData(b2gd);

        allowButton = new Button(this, SWT.CHECK);
        allowButton.setText(labels[3]);
        allowButton.setImage(ImageCache.getInstance().getImage(ImageKey.ALLOW_16X16));
        allowButton.setSelection(true);

        denyButton = new Button(this, SWT.CHECK);
        denyButton.setText(labels[4]);
        denyButton.setImage(ImageCache.getInstance().getImage(ImageKey.DENY_16X16));
        denyButton.setSelection(true);

        // Unlike allow and deny, browse starts unchecked; setActive may check it and refresh
        // clears it.
        browseButton = new Button(this, SWT.CHECK);
        browseButton.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
        browseButton.setText(labels[2]);
        browseButton.setToolTipText(labels[0]);
    }

    /**
     * 依目前篩選範圍更新說明文字。
     */
    @Override
    public void setActive(boolean active) {
        // Requires page 0 to be a GroupScopePage; any other page type there makes this cast throw
        // ClassCastException.
        GroupScopePage filterPanel = (GroupScopePage) settings.getPages().get(0);
        CounterHolder scopeMode = filterPanel.getScope();

        switch (scopeMode) {
            case ONLY_PARTICULAR_GROUP_MEMBERS: {
                statusLabel.setText(labels[7]);
                break;
            }

            case NO_PARTICULAR_GROUP_MEMBERS: {
                statusLabel.setText(labels[6]);
                break;
            }

            // Only this scope also forces the browse checkbox on; the other scopes leave it as it
            // was.
            case NO_EXPLICIT_USER_PERMISSIONS: {
                statusLabel.setText(labels[5]);
                browseButton.setSelection(true);
                break;
            }

            case ONLY_PARTICULAR_MEMBERS: {
                statusLabel.setText(labels[8]);
                break;
            }

            case NO_PARTICULAR_MEMBERS: {
                statusLabel.setText(labels[9]);
                break;
            }

            // Any other scope keeps the previous status text, but the label is still laid out
            // again below.
            default:
                break;
        }

        // Packing the label and laying out its parent lets the wrapped label resize to its new
        // text.
        statusLabel.pack();
        statusLabel.getParent().layout();
    }

    /**
     * 取消瀏覽選項的勾選。
     */
    @Override
    public void refresh() {
        // Clears only the browse box; every other checkbox keeps its state.
        browseButton.setSelection(false);
    }

    /**
     * 取得權限類型核取方塊列表。
     *
     * @return 按鈕列表
     */
    public List<Button> getUserButtons() {
        // Returns the panel's own list, so callers that change it change the panel's list.
        return userButtons;
    }

    /**
     * 取得開放按鈕。
     *
     * @return 按鈕項目
     */
    public Button getAllowButton() {
        return allowButton;
    }

    /**
     * 取得限制按鈕。
     *
     * @return 按鈕項目
     */
    public Button getDenyButton() {
        return denyButton;
    }

    /**
     * 取得瀏覽按鈕。
     *
     * @return 按鈕項目
     */
    public Button getBrowseButton() {
        return browseButton;
    }

    // 單一字元的字串先以固定鍵值遮罩
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input gets an extra XOR with 0x6b before the positional keys.
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    // 以五個鍵值循環 XOR 還原字串
    private static String decodeXorString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, position 12 gives 12 % 5 = 2 and therefore key 59.
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
