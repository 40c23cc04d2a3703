/*
 * Pops up a round menu of six throwable items and reports the chosen item id to the callback given
 * at construction. show() grows the dialog from scale 0 and hides any dialog of this class already
 * open, so only one stays visible. hide() shrinks it and then removes it. layoutUI places a
 * centered background and the item buttons on a circle around it.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImageButton;

/**
 * 道具选择对话框
 */
public class ThrowItemDialog extends NakedDialog {
  private final ArgCallback<Byte> callback;

  public ThrowItemDialog(ArgCallback<Byte> callback) {
    this.callback = callback;
  }

  @Override
  public void hide() {
    addAction(Actions.sequence(
        Actions.scaleTo(0, 0, 0.25f),
        Actions.removeActor()));
  }

  @Override
  public void inactivate() {
    hide();
  }

  @Override
  public void show(Stage stage) throws Exception {
    ThrowItemDialog active = getInstance(ThrowItemDialog.class);
    setInstance(ThrowItemDialog.class, this);
    if (active != null) {
      active.hide();
    }
    setScale(0);
    addAction(Actions.scaleTo(1, 1, 0.25f));
    super.show(stage);
  }

  @Override
  protected void layoutUI(boolean initialize) throws Exception {
    byte[] itemIds = {1, 2, 3, 4, 5, 6};
    TextureAtlas effectAtlas = ((App) GU.getApp()).effectAtlas;
    Skin skin = new Skin(effectAtlas);
    Image bg = new Image(skin.getDrawable("throw_item_bg"));
    bg.setPosition(0, 0, Align.center);
    addActor(bg);
    // Six items are placed 60 degrees apart; using sin for x and cos for y starts at the top and
    // runs clockwise, so item 2 sits at about (0.87r, 0.5r).
    float degreeIncreaseOfItem = 360f / itemIds.length;
    float degreeOfItem = 0;
    float radius = bg.getHeight() * 0.38f;
    for (final byte itemId : itemIds) {
      Drawable itemDrawable = skin.getDrawable("throw_item_" + StringUtil.format(itemId, "00"));
      VisImageButton button = UI.createImageButton(itemDrawable, new Callback() {
        @Override
        public void call() throws Exception {
          // Hides before invoking the callback, so the menu starts closing even if the callback
          // throws.
          hide();
          callback.call(itemId);
        }
      });
      // The longer side is scaled to 64 and the other kept in ratio: a 40x80 drawable becomes
      // 32x64.
      if (itemDrawable.getMinHeight() > itemDrawable.getMinWidth()) {
        button.setSize(itemDrawable.getMinWidth() * 64 / itemDrawable.getMinHeight(), 64);
      } else {
        button.setSize(64, itemDrawable.getMinHeight() * 64 / itemDrawable.getMinWidth());
      }
      button.setPosition(radius * MathUtils.sinDeg(degreeOfItem),
          radius * MathUtils.cosDeg(degreeOfItem), Align.center);
      addActor(button);
      degreeOfItem += degreeIncreaseOfItem;
    }
  }
}
