/*
 * Shows one profile dialog at a time and switches its tabs from outside. The static show entry
 * point does nothing for anonymous logins. It either creates the dialog or tells the open one to
 * change tab. The static instance field is set in the constructor and cleared in remove, so it
 * points at the dialog only while it is on screen. The nested panel builds each tab's content on
 * demand, and other panels can call back through instance to rebuild the current tab.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.TabbedPanel;
import com.tellelor.util.StringUtil;

public class CPlayerProfileTabbedDialog extends AppDialog {

    /**
     * Non-null only while a dialog is open. Other panels (such as the security panel) read it to
     * reload the current tab.
     */
    public static CPlayerProfileTabbedDialog instance;

    private CPlayerProfileTabbedPanel mainPanel;

    public static void show(String tab) {
        App app = (App) GU.getApp();
        // Anonymous sessions get no profile dialog at all, not even a tab change on an open one.
        if (app.isLoggedInAnonymous()) {
            return;
        }

        // A second call while the dialog is open only switches its tab, so at most one dialog is
        // created this way.
        if (instance == null) {
            GU.showDialog(new CPlayerProfileTabbedDialog(tab));
        } else {
            instance.changeTab(tab);
        }
    }

    private CPlayerProfileTabbedDialog(String tab) {
        super(GU.getString("CPLAYER_PROFILE"), false);
        // Set before the panel is built, so the dialog is reachable through instance from the
        // moment it exists.
        instance = this;

        mainPanel = new CPlayerProfileTabbedPanel(tab);
    }

    @Override
    protected void createUI(Table contentTable) {
        contentTable.add(this.mainPanel).size(UI.DIALOG_CONTENT_WIDTH, UI.DIALOG_CONTENT_HEIGHT);
        // Content is loaded only after the panel has been sized into the dialog's content cell.
        this.mainPanel.show(null);
    }

    private void changeTab(String tab) {
        mainPanel.changeTab(tab);
    }

    public void reloadTab() {
        mainPanel.reloadTab();
    }

    @Override
    public boolean remove() {
        // Cleared before delegating, so show creates a fresh dialog next time.
        instance = null;
        return super.remove();
    }

    static class CPlayerProfileTabbedPanel extends TabbedPanel {

        private CPlayerProfileTabbedPanel(String selectedTab) {
            super("CPLAYER_PROFILE", selectedTab, "PROFILE", 2);
        }

        @Override
        public String[] getTabNames() {
            // The fixed list gives the order, and it is intersected with the app's
            // visibleProfileTabs to decide which of these four tabs appear.
            return StringUtil.intersect(new String[]{"PROFILE", "SECURITY", "SAFE_BOX", "HISTORY"},
                    GU.getApp().visibleProfileTabs);
        }

        @Override
        public Actor createTabPanel(String tabName) throws Exception {
            Actor panel;
            switch (tabName) {
                case "SECURITY": {
                    panel = new CPlayerSecurityPanel();
                    break;
                }
                case "SAFE_BOX": {
                    panel = new CPlayerSafeBoxPanel();
                    break;
                }
                case "HISTORY": {
                    panel = new AccountHistoryPanel(0);
                    break;
                }
                // Any name not matched above, including "PROFILE", falls back to the profile
                // panel.
                default: {
                    panel = new CPlayerProfilePanel();

                }
            }
            return panel;
        }

        /**
         * Rebuilds the container for the tab already selected, then loads its content again, so a
         * changed profile shows fresh data without switching tabs.
         */
        public void reloadTab() {
            buildTabContainer(getCurrentTabName());
            loadContent();
        }
    }

}
