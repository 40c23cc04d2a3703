/*
 * Shows the top-player ranking dialog with two tabs: a rich-player list and a VIP ranking that has
 * four sub-tabs of its own. createUI reserves the content cell at the standard dialog size and
 * shows the tabbed panel, opening the tab named at construction. Each tab's content is built on
 * demand by createTabPanel.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.tellelor.game.ui.TabbedDialog;
import com.tellelor.game.ui.TabbedPanel;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class TopPlayerTabbedDialog extends TabbedDialog {
  private String activeTabName;

  public TopPlayerTabbedDialog(String activeTabName) {
    this.activeTabName = activeTabName;
  }

  @Override
  protected void createUI(Table contentTable) {
    contentCell = contentTable.add().size(UI.DIALOG_CONTENT_WIDTH, UI.DIALOG_CONTENT_HEIGHT);
    showPanel(new TopPlayerTabbedPanel(activeTabName));
  }

  static class TopPlayerTabbedPanel extends TabbedPanel {

    private TopPlayerTabbedPanel(String activeTabName) {
      super("TOP_PLAYER", activeTabName, "NULL");
    }

    @Override
    public Actor createTabPanel(String tabName) {
      // The default branch comes first but still runs only when no case matches, so every tab name
      // other than TOP_VIP, including TOP_RICH, gets the rich-player list.
      switch (tabName) {
        default: {
          RemoteDataListPanel panel =
                  new RemoteDataListPanel(new VisTable(), "TOP_RICH_PLAYER") {
                    @Override
                    protected void fillRequestParameter(OutboundMessage out) throws Exception {
                      // A 0 byte is written ahead of the parameters the base panel adds.
                      out.writeByte((byte) 0);
                      super.fillRequestParameter(out);
                    }

                    @Override
                    protected void addIndexCell(Object[] params, int index) {
                      Label.LabelStyle style = getCellLabelStyle(params, index, null, -1);
                      // Rows 0 to 2 show the rank_1 to rank_3 images on the row's background;
                      // later rows show the one-based rank as text, so index 3 shows "4".
                      if (index < 3) {
                        VisTable cell = new VisTable();
                        cell.background(style.background);
                        cell.add(new VisImage("rank_" + (index + 1)));
                        contentTable.add(cell).fill();

                      } else {
                        String indexText = String.valueOf(index + 1);
                        VisLabel cell = new VisLabel(indexText, style);
                        cell.setAlignment(Align.center);
                        contentTable.add(cell).fill();
                      }
                    }
                  };
          // Loading starts at creation; a failure is passed to GU.handleException and the panel is
          // still returned.
          try {
            panel.loadData();
          } catch (Exception e) {
            GU.handleException(e);
          }
          return panel;
        }
        case "TOP_VIP": {
          return new TabbedPanel("TOP_PLAYER.TOP_VIP", null, "WEEK") {
            @Override
            public Actor createTabPanel(String tabName) throws Exception {
              // Each sub-tab name "1" to "4" is parsed into the byte given to TopVipPanel.
              return new TopVipPanel(Byte.valueOf(tabName));
            }

            @Override
            public String[] getTabNames() {
              return new String[]{"1", "2", "3", "4"};
            }
          };
        }
      }
    }

    @Override
    public String[] getTabNames() {
      return new String[]{"TOP_RICH", "TOP_VIP"};
    }

    @Override
    public boolean showExclusiveInTabbedDialog() {
      return true;
    }
  }
}
