/*
 * Shows the available login methods as buttons: Facebook always, device id only on Android or iOS
 * when the saved setting allows it, and password. Choosing one hands off to the app's login calls
 * or opens the password login dialog. Two textures are loaded in createUI, drawn as the logo and
 * as an extra image beside the dialog, and disposed when the dialog leaves its stage.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.AbstractApp;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.ui.AppDialog;

/** 选择登录方式 */
public class SelectLoginMethodDialog extends AppDialog {
  private Texture logoTexture, girlTexture;

  public SelectLoginMethodDialog() {
    super(GU.getString("SELECT_LOGIN_METHOD"), true);
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    super.draw(batch, parentAlpha);
    // Drawn after the dialog itself, so it appears on top, 88 units left of and 16 above the
    // dialog's lower-left corner.
    batch.draw(girlTexture, getX() - 88, getY() + 16);
  }

  @Override
  protected void createUI(Table contentTable) {
    logoTexture = App.loadInternalTexture("logo_login", "png");
    girlTexture = App.loadInternalTexture("girl", "png");
    final String platform = GU.getApp().getPlatform();
    int methodCount = 0;
    if (platform.equalsIgnoreCase("android") || platform.equalsIgnoreCase("ios")) {
      // A missing preference defaults to "true", so device login is shown unless the setting was
      // turned off.
      String val = AbstractApp.getPref("setting", "loginByDeviceAllowed", "true");
      boolean canLoginByDevice = val.equalsIgnoreCase("true");
      if (canLoginByDevice) {
        methodCount++;
      }
    }
    contentTable.pad(32).padLeft(320).defaults().space(16);
    contentTable.add(new Image(logoTexture)).colspan(2).row();
    addButton(contentTable, "LOGIN_BY_FACEBOOK", "btn_facebook", new Callback() {
      @Override
      public void call() {
        GU.getApp().loginByFacebook(null);
      }
    },  415, 105).colspan(2).getActor().padRight(76);
    contentTable.row();
    if (methodCount != 0) {
      addButton(contentTable, "LOGIN_BY_DEVICE_ID", "btn_red_large", new Callback() {
        @Override
        public void call() throws Exception {
          GU.getApp().loginByDeviceId(null);
        }
      }, 198, 86);
    }
    // With device login the two smaller buttons share the second row at 198 wide each; without it
    // the password button spans both columns at 415, the Facebook button's width.
    addButton(contentTable, "LOGIN_BY_PASSWORD", "btn_green", new Callback() {
      @Override
      public void call() {
        GU.showDialog(new LoginDialog(GU.getString("LOGIN"), true));
      }
    },  methodCount != 0 ? 198 : 415, 86).colspan(methodCount != 0 ? 1 : 2);
  }

  @Override
  protected void setStage(Stage stage) {
    super.setStage(stage);
    if (stage == null) {
      if (logoTexture != null) {
        logoTexture.dispose();
        logoTexture = null;
      }
      if (girlTexture != null) {
        girlTexture.dispose();
        girlTexture = null;
      }
    }
  }

  public Cell<Button> addButton(Table contentTable, String labelKey, String styleName, Callback callback,
                               float width, float height) {
    // Returns the cell so callers can chain colspan or reach the button.
    return contentTable.<Button>add(UI.createTextButton(GU.getString(labelKey), styleName, callback)).size(width, height).growX();
  }
}
