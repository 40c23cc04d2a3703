/*
 * Lays out tab buttons beside a content cell and swaps the content when a tab is picked.
 * Subclasses supply the tab names and build each tab's actor. getTabContainer builds the buttons
 * once, in one ButtonGroup, and checks the tab remembered in the app preferences under this
 * panel's name. loadContent then puts the container and the checked tab's actor into cells: this
 * table's own cells, or the cells of the TabbedDialog passed to show. The last shown tab's name,
 * button and actor are cached, so reselecting that tab reuses its actor instead of rebuilding it.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public abstract class TabbedPanel extends VisTable {
    private ButtonGroup<VisTextButton> tabGroup;
    private Table tabContainer;
    /**
     * Name of the tab whose actor fills the content cell; it stays null until the first load,
     * which forces loadContent to build a panel.
     */
    private String currentTabName;
    /**
     * Cached actor for currentTabName, put back into the content cell when the checked tab has not
     * changed.
     */
    private Actor currentTabPanel;
    private final String panelName;
    private final String defaultTabName;
    private Button currentTab;
    /**
     * Set by show; when non-null, its cells replace this panel's own cells in loadContent.
     */
    private TabbedDialog dialog;
    /**
     * An Align constant that chooses where the tab cell sits relative to the content cell.
     */
    private int tabPosition;
    private Cell tabContainerCell;
    private Cell contentCell;

    public TabbedPanel(String panelName, String initialTabName, String defaultTabName) {
        this(panelName, initialTabName, defaultTabName, Align.top);
    }

    public TabbedPanel(String panelName, String initialTabName, String defaultTabName, int tabPosition) {
        this.tabPosition = tabPosition;
        defaults().space(16f);

        // Positions whose tab cell is added before the content. For top and left, the switch below
        // ends the row, so the tabs land above the content; topLeft and bottomLeft start no row,
        // so the tabs sit to the content's left in one row.
        boolean isRowTop = tabPosition == Align.top || tabPosition == Align.left
                || tabPosition == Align.topLeft || tabPosition == Align.bottomLeft;
        if (isRowTop) {
            tabContainerCell = add();
        } else {
            // Every other position adds the content first; bottom, right and any other value get
            // their tab cell on a new row below it through the default case.
            contentCell = add().grow();
            // The right corners keep one row, so their tab cell follows at once for the switch.
            if (tabPosition == Align.topRight || tabPosition == Align.bottomRight) {
                tabContainerCell = add();
            }
        }
        // Corner positions only align the tab cell vertically inside a shared row; every other
        // position starts a new row here.
        switch (tabPosition) {
            case Align.topLeft:
            case Align.topRight:
                tabContainerCell.top();
                break;
            case Align.bottomLeft:
            case Align.bottomRight:
                tabContainerCell.bottom();
                break;
            default:
                row();
                break;
        }
        if (isRowTop) {
            contentCell = add().grow();
        } else if (tabContainerCell == null) {
            tabContainerCell = add();
        }

        this.panelName = panelName;
        this.defaultTabName = defaultTabName;
        // A non-empty initial tab overwrites the remembered one, so getTabContainer selects it
        // instead of the tab the user last picked.
        if (initialTabName != null && !initialTabName.isEmpty()) {
            App.savePref(panelName, "tabName", initialTabName);
        }
    }

    public abstract String[] getTabNames();

    /**
     * Tries a key prefixed with the panel name first (panelName "shop" and tab "gems" give
     * "shop.gems"). If that is null or empty, it falls back to the bare tab name, and the result
     * is upper-cased.
     */
    protected String getTabTitle(String tabName) {
        String title = GU.getString(panelName + "." + tabName);
        if (title == null || title.isEmpty()) {
            title = GU.getString(tabName);
        }
        return title.toUpperCase();
    }

    /**
     * The container is built once and later calls return the same table. The field is assigned
     * before buildTabContainer runs because that method calls back into here and would otherwise
     * recurse without end.
     */
    public Table getTabContainer() {
        if (tabContainer != null) {
            return tabContainer;
        }
        tabGroup = new ButtonGroup<>();
        tabContainer = new Table();
        Table tabContainer = this.tabContainer;

        // A missing or empty stored name falls back to defaultTabName.
        String tabName = App.getPref(panelName, "tabName");
        buildTabContainer(tabName == null || tabName.isEmpty() ? defaultTabName : tabName);

        return tabContainer;
    }

    /**
     * Rebuilds all tab buttons from getTabNames and checks the one named tabName. If no name
     * matches, nothing is checked, and loadContent returns right after placing the container.
     */
    protected void buildTabContainer(String tabName) {
        Table tabContainer = getTabContainer();
        tabContainer.clearChildren();
        tabGroup.clear();

        // Tabs above or below the content are laid out in a single row
        boolean isHorizontal = tabPosition == Align.top || tabPosition == Align.bottom;

        for (String name : getTabNames()) {
            addTab(tabContainer, name);
            // Vertical layouts put each tab on its own row.
            if (!isHorizontal) {
                tabContainer.row();
            }
        }
        for (VisTextButton b : tabGroup.getButtons()) {
            if (b.getName().equals(tabName)) {
                b.setChecked(true);
                break;
            }
        }
        if (showExclusiveInTabbedDialog()) {
            tabContainer.defaults().space(0f);
            tabContainer.background(GU.getDrawable("bg_tab"));
        } else {
            // 铺一条长贯通的线
            tabContainer.defaults().space(0f);

            Drawable dash = GU.getDrawable("dash");
            VisImage dashLine = new VisImage(dash);
            dashLine.setSize(dash.getMinWidth(), dash.getMinHeight());

            // The dash is added as a free actor, not a cell, so the table does not lay it out.
            // Align.top centres it on half the container's minimum width, measured after every tab
            // was added, and puts its top edge at y=0, the container's bottom.
            dashLine.setPosition(tabContainer.getMinWidth() / 2f, 0f, Align.top);
            tabContainer.addActor(dashLine);
        }
    }

    /**
     * Creates one tab button and adds it to both the container and tabGroup; its actor name is the
     * tab name, which changeTab and loadContent use to find it. The exclusive style is 304 by 56
     * with the large font; the other style is 156 by 38 with the small font.
     */
    private void addTab(Table tabContainer, String tabName) {
        VisTextButton tab;
        if (showExclusiveInTabbedDialog()) {
            String tabTitle = getTabTitle(tabName);

            VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
            style.checked = GU.getDrawable("btn_tab_green");
            style.font = GU.getFont("large");
            style.fontColor = Color.GRAY;
            style.checkedFontColor = Color.WHITE;

            VisTextButton button = new VisTextButton(tabTitle, style);

            button.setName(tabName);
            GU.addClickCallback(button, new Callback() {
                @Override
                public void call() {
                    button.setChecked(false);
                    loadContent();
                    // The preference takes currentTabName after loadContent, not this button's
                    // name, so a tab handed to the dialog as an exclusive panel is not remembered.
                    App.savePref(panelName, "tabName", currentTabName);
                }
            });
            tab = button;
            tabContainer.add(tab).size(304f, 56f);
        } else {
            String tabTitle = getTabTitle(tabName);

            VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
            style.checked = GU.getDrawable("btn_category_game_select");
            style.up = GU.getDrawable("btn_category_game");
            style.font = GU.getFont("small");
            style.fontColor = Color.WHITE;
            style.checkedFontColor = Color.BLACK;

            VisTextButton button = new VisTextButton(tabTitle, style);

            button.setName(tabName);
            GU.addClickCallback(button, new Callback() {
                @Override
                public void call() {
                    button.setChecked(false);
                    loadContent();
                    App.savePref(panelName, "tabName", currentTabName);
                }
            });
            tab = button;
            tabContainer.add(tab).size(156f, 38f);
        }
        tabGroup.add(tab);
    }

    public abstract Actor createTabPanel(String tabName) throws Exception;

    /**
     * Checks the button whose actor name equals tabName and loads its panel; null or empty names
     * are ignored.
     */
    public void changeTab(String tabName) {
        if (tabName == null || tabName.isEmpty()) {
            return;
        }
        Table tabContainer = getTabContainer();
        VisTextButton tabButton = tabContainer.findActor(tabName);
        tabButton.setChecked(true);
        loadContent();
    }

    /**
     * Attaching a dialog moves the tab container and content into the dialog's cells; show(null)
     * keeps them in this panel's own cells.
     */
    public void show(TabbedDialog dialog) {
        this.dialog = dialog;
        loadContent();
    }

    /**
     * Puts the tab container into the active tab cell on every call, then builds the checked tab's
     * actor only when it differs from currentTabName.
     */
    public void loadContent() {
        Cell tabContainerCell = dialog != null ? dialog.tabContainerCell : this.tabContainerCell;
        Cell contentCell = dialog != null ? dialog.contentCell : this.contentCell;
        tabContainerCell.setActor(getTabContainer());
        tabContainerCell.fill(false);
        // Inside a dialog, non-exclusive panels push the tabs down by 140 and the content by 60.
        if (dialog != null && !showExclusiveInTabbedDialog()) {
            tabContainerCell.padTop(140f);
            contentCell.padTop(60f);
        }
        // With no checked tab, only the container is shown.
        if (tabGroup.getChecked() == null) {
            return;
        }
        String tabName = tabGroup.getChecked().getName();
        if (currentTabName == null || !currentTabName.equals(tabName)) {
            try {
                Actor tabPanel = createTabPanel(tabName);
                // A nested exclusive panel is handed to the dialog instead of this content cell,
                // and the current tab stays as it was.
                if (dialog != null && tabPanel instanceof TabbedPanel
                        && ((TabbedPanel) tabPanel).showExclusiveInTabbedDialog()) {
                    this.dialog.showPanel((TabbedPanel) tabPanel);
                    if (currentTab == null) {
                        // The exclusive panel is shown by the dialog, so fall back to the first tab here
                        currentTab = tabGroup.getButtons().first();
                        currentTabName = currentTab.getName();
                        currentTabPanel = createTabPanel(currentTabName);
                    }
                } else {
                    contentCell.setActor(tabPanel);
                    currentTabName = tabName;
                    currentTab = tabGroup.getChecked();
                    currentTabPanel = tabPanel;
                    // A nested TabbedPanel then loads its own checked tab into its own cells.
                    if (tabPanel instanceof TabbedPanel) {
                        ((TabbedPanel) tabPanel).show(null);
                    }
                }
                // Re-checks the tab that owns the shown content; in the exclusive case this moves
                // the checked state back off the clicked tab.
                currentTab.setChecked(true);
            } catch (Exception e) {
                // Exceptions raised in this block, including those from createTabPanel, go to
                // GU.handleException instead of propagating.
                GU.handleException(e);
            }
        } else {
            // Same tab as before, so the cached actor is reused rather than rebuilt.
            currentTab = tabGroup.getChecked();
            contentCell.setActor(currentTabPanel);
        }
    }

    /**
     * Subclasses return true to be shown by the dialog itself, with the large tab style and the
     * bg_tab background.
     */
    public boolean showExclusiveInTabbedDialog() {
        return false;
    }

    public String getCurrentTabName() {
        return currentTabName;
    }
}
