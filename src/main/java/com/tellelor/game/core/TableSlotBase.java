/*
 * Draws one seat at a card table as a scene2d group whose local origin is the centre of the seated
 * player's avatar. It covers the avatar itself, the bet chips, a pulsing status or emoticon image,
 * an exit mark, attribute badges with animated before/after amounts, earned-amount pop-ups and
 * speech bubbles. Each overlay kind lives in one field, and a new overlay always removes the
 * previous actor of that kind first. Placement runs through public update*Position hooks and
 * getAttrAnimationMode, so subclasses can move or restyle overlays without touching the animation
 * code. Clicking another player's avatar opens an item dialog that sends THROW_ITEM_REQ for this
 * slot; clicking your own avatar opens your profile.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowCPlayerProfileCallback;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.ThrowItemDialog;
import com.tellelor.game.ui.Player;
import com.tellelor.game.ui.PlayerImpl;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

/**
 * Abstract base for seat layouts; subclasses change placement by overriding the position hooks and
 * the attribute animation mode.
 */
public abstract class TableSlotBase extends AbstractTableSlot {

    /**
     * Name and balance offsets handed to PlayerImpl; they default to 24 and 20, and the setters
     * forward any change to a player who is already seated.
     */
    private int namePosition;
    private int balancePosition;

    /**
     * Chip stack for this seat; it is drawn only after setBetPosition adds it as a child.
     */
    public BetSlot betSlot;

    /**
     * The speech bubble now shown, or null; displayCallOut replaces it each time it is called.
     */
    private Group callOutContainer;

    public TableSlotBase(byte id) {
        super(id);
        this.namePosition = 24;
        this.balancePosition = 20;
        this.betSlot = new BetSlot();
        this.matchCountdown = new DigitalCountdown(0L);
        // Gold label for points, as wide as a player widget and 40 high, with its text centred.
        this.pointLabel = new VisLabel("", "large", new Color(0xf5ce29ff));
        this.pointLabel.setSize(PlayerImpl.expectedW, 40);
        this.pointLabel.setAlignment(Align.center);
    }

    @Override
    public AbstractCountdown createTurnCountdown(long duration) {
        // The ring is 28 larger than the avatar, so it shows 14 px around it on every side,
        // centred on the slot origin.
        CircleCountdown countdown = new CircleCountdown(duration);
        countdown.setSize(PlayerImpl.avatarSize + 28, PlayerImpl.avatarSize + 28);
        countdown.setPosition(0, 0, Align.center);
        return countdown;
    }

    @Override
    public void updatePlayerPosition() {
        ((PlayerImpl) this.player).setNamePosition(this.getNamePosition());
        ((PlayerImpl) this.player).setBalancePosition(this.getBalancePosition());
        // Centring the player on (0,0) makes the avatar centre the reference point for every other
        // offset in this class.
        this.player.setPosition(0, 0, Align.center);
    }

    /**
     * Hook for the pop-in style of attribute badges: 1 scales up from 0.2, any other value drops
     * from 4x with a bounce. The base class returns 0.
     */
    public int getAttrAnimationMode(String name) {
        return 0;
    }

    @Override
    public void throwItem(final AbstractTableSlot target, byte itemId) {
        if (target == null) {
            return;
        }

        //animate item di chuyen tu player nay sang player kia
        Vector2 p1 = this.localToStageCoordinates(new Vector2(0, 0));
        Vector2 p2 = target.localToStageCoordinates(new Vector2(0, 0));

        // The item id is formatted with two digits, so id 3 gives "throw_item_03"; that name picks
        // both the animation and the sound.
        String name = "throw_item_" + StringUtil.format(itemId, "00");

        Actor animation = GU.createAnimation(name, null, null, ((App) GU.getApp()).effectAtlas);
        // If no animation exists for the item, the sound is skipped too.
        if (animation != null) {
            GU.playSound(name);
            animation.setPosition(p1.x, p1.y, Align.center);
            // moveTo places the bottom-left corner, so half the size is subtracted to land the
            // item centred on the target over 0.65 s.
            animation.addAction(Actions.moveTo(p2.x - animation.getWidth() / 2, p2.y - animation.getHeight() / 2, 0.65f));
            GU.getStage().addActor(animation);
        }
    }

    @Override
    public void setStatus(String name, float duration) {
        // A null or empty name gets a null drawable; the overload then clears the status without
        // showing any image.
        this.setStatus(name, name == null || name.isEmpty() ? null : GU.getDrawable(name), duration);
    }

    public void setStatus(String name, Drawable drawable, float duration) {
        // A repeat of the current status is ignored, so the pulse animation does not restart; null
        // matches null.
        if ((name == null && this.status == null) || (name != null && name.equals(this.status))) {
            return;
        }

        this.status = name;

        if (this.statusImage != null) {
            this.statusImage.remove();
            this.statusImage = null;
        }

        // An empty name is stored as the status but draws nothing.
        if (this.status != null && !this.status.isEmpty()) {
            this.statusImage = new VisImage(drawable);
            this.statusImage.setTouchable(Touchable.disabled);
            this.statusImage.setOrigin(Align.bottom);
            // The image grows from 0 up to 0.8 and then pulses between 0.8 and 1.0 every 0.25 s;
            // the bottom origin makes it swell upward.
            this.statusImage.setScale(0);
            this.statusImage.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.8f, 0.8f, 0.25f), Actions.scaleTo(1f, 1f, 0.25f))));

            // A negative duration keeps the image until another status replaces it. The timed
            // removal also clears the status, so the same status can show again.
            if (duration >= 0f) {
                this.statusImage.addAction(Actions.sequence(Actions.delay(duration), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        status = null;
                    }
                }), Actions.removeActor()));
            }

            this.addActor(this.statusImage);
            // Placed after it is added; the base hook puts its bottom edge 62 below the avatar
            // centre.
            this.updateStatusPosition(this.statusImage);
        }
    }

    public void updateStatusPosition(Image statusImage) {
        statusImage.setPosition(0, -62, Align.bottom);
    }

    @Override
    public void setClientMode(Byte mode) {
        // Same repeat check as setStatus: the same mode twice changes nothing.
        if ((mode == null && this.clientMode == null) || (mode != null && mode.equals(this.clientMode))) {
            return;
        }

        this.clientMode = mode;

        if (this.clientModeImage != null) {
            this.clientModeImage.remove();
            this.clientModeImage = null;
        }

        // mode 2: player is leaving the table
        if (this.clientMode != null && this.clientMode.byteValue() == 2) {
            this.clientModeImage = new VisImage("ic_exit_mark");
            this.clientModeImage.setTouchable(Touchable.disabled);
            this.clientModeImage.setOrigin(Align.center);
            this.addActor(this.clientModeImage);
            this.updateClientModePosition(this.clientModeImage);
        }
    }

    public void updateClientModePosition(Image clientModeImage) {
        clientModeImage.setPosition(-60, -36, Align.center);
    }

    @Override
    public Player updatePlayer(long id, String name, boolean male, String avatar, short avatarId, long score, byte level, long chipBalance, long starBalance, boolean isOwner) throws Exception {
        if (name == null || name.isEmpty()) {
            return this.setPlayer(null);
        }

        Player p = null;
        if (this.player == null || this.player.getPlayerId() != id) {
            // user moi vao ban
            p = new PlayerImpl(id, name, male, avatarId, score, level, chipBalance, starBalance, isOwner);

            // Clicking your own avatar opens your profile; clicking anyone else's opens the
            // throw-item dialog.
            if (GU.getCPlayer().getId() == id) {
                // trang thai click vao avata cua chinh minh
                GU.addClickCallback(p, new ShowCPlayerProfileCallback(null));
            } else {
                GU.addClickCallback(p, new Callback() {
                    @Override
                    public void call() throws Exception {
                        new ThrowItemDialog(new ArgCallback<Byte>() {
                            @Override
                            public void call(Byte itemId) throws Exception {
                                // The request carries this seat's id as the target and the picked
                                // item id.
                                OutboundMessage request = new OutboundMessage("THROW_ITEM_REQ");
                                request.writeByte(TableSlotBase.this.id);
                                request.writeByte(itemId);

                                GU.send(request, new DefaultResponseHandler(), true, false);
                            }
                        }) {
                            @Override
                            protected void setDefaultPosition() {
                                Vector2 p = TableSlotBase.this.localToStageCoordinates(new Vector2(0, 0));
                                setPosition(p.x, p.y, Align.center);
                            }
                        }.show(GU.getStage());
                    }
                });
            }

            p = this.setPlayer(p);
        } else {
            // user da co trong ban
            this.player.setPlayerId(id);
            this.player.setFullName(name);
            this.player.setMale(male);
            this.player.setAvatarId(avatarId);
            this.player.setScore(score);
            this.player.setLevel(level);
            this.player.setChipBalance(chipBalance);
            this.player.setStarBalance(starBalance);
            this.player.setOwner(isOwner);
            p = this.player;
        }

        return p;
    }

    @Override
    public void setAttr(String name, String amountStr, String beforeAmountStr, String afterAmountStr) {
        // For "bet" the after value wins over the amount if it is present, so before "100", amount
        // "200", after "300" animates the chips to 300.
        if ("bet".equals(name)) {
            final int targetBetAmount = StringUtil.parseInt(afterAmountStr != null && !afterAmountStr.isEmpty() ? afterAmountStr : amountStr);
            this.betSlot.setBetAmount(targetBetAmount, null, 0.3f, 0.15f);
        } else {
            // Any attribute other than bet first removes the previous badge; a null or empty name
            // only clears it.
            if (this.attrContainer != null) {
                this.attrContainer.remove();
                this.attrContainer = null;
            }

            if (name != null && !name.isEmpty()) {
                // An award shows only text, styled by sign: "-50" uses the negative style and "0"
                // the positive one.
                if ("award".equals(name)) {
                    final String positiveStyle = "n-positive-large";
                    final String negativeStyle = "n-negative-large";

                    this.attrContainer = new Group();
                    this.attrContainer.setTouchable(Touchable.disabled);
                    this.updateAttrPosition(this.attrContainer);

                    VisLabel amount = null;
                    if (amountStr != null && !amountStr.isEmpty()) {
                        amount = new VisLabel(amountStr, (StringUtil.parseInt(amountStr) >= 0) ? positiveStyle : negativeStyle);
                        amount.setWidth(PlayerImpl.expectedW);
                        amount.setAlignment(Align.center);
                        this.attrContainer.addActor(amount);
                        amount.setPosition(0, 0, Align.center);
                    }

                    this.addActor(this.attrContainer);

                    final VisLabel finalAmount = amount;
                    SequenceAction attrAction = Actions.sequence();
                    // With an after value, the fixed label changes from amountStr to
                    // afterAmountStr after 0.25 s. Meanwhile a copy showing the before value fades
                    // in, rises to y 36 over 1.5 s, dims to 0.25 and is removed. Without an amount
                    // label nothing animates.
                    if (afterAmountStr != null && !afterAmountStr.isEmpty()) {
                        if (amount != null) {
                            VisLabel tmpInitialAmount;
                            // If the before value fails to parse, its style follows the sign of
                            // the after value instead.
                            try {
                                tmpInitialAmount = new VisLabel(beforeAmountStr, (StringUtil.parseInt(beforeAmountStr) >= 0) ? positiveStyle : negativeStyle);
                            } catch (Exception e) {
                                tmpInitialAmount = new VisLabel(beforeAmountStr, (StringUtil.parseInt(afterAmountStr) < 0) ? negativeStyle : positiveStyle);
                            }

                            tmpInitialAmount.setWidth(PlayerImpl.expectedW);
                            tmpInitialAmount.setAlignment(Align.center);
                            tmpInitialAmount.setPosition(0, 0, Align.center);

                            this.attrContainer.addActor(tmpInitialAmount);

                            Action subAction = Actions.sequence(Actions.alpha(0), Actions.alpha(1f, 0.25f),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            finalAmount.setText(afterAmountStr);
                                            finalAmount.setStyle(VisUI.getSkin().get((StringUtil.parseInt(afterAmountStr) >= 0) ? positiveStyle : negativeStyle, Label.LabelStyle.class));
                                        }
                                    }), Actions.delay(1f),
                                    Actions.alpha(0.25f, 0.25f));
                            tmpInitialAmount.addAction(Actions.parallel(subAction, Actions.sequence(Actions.moveTo(tmpInitialAmount.getX(), 36f, 1.5f), Actions.removeActor())));
                        }
                    } else {
                        int attrAnimationMode = getAttrAnimationMode(name);
                        // The group has no size, so it scales about (0,0), where its children are
                        // centred.
                        if (attrAnimationMode == 1) {
                            attrAction.addAction(Actions.scaleTo(0.2f, 0.2f));
                            attrAction.addAction(Actions.scaleTo(1f, 1f, 0.5f));
                        } else {
                            attrAction.addAction(Actions.scaleTo(4f, 4f));
                            attrAction.addAction(Actions.scaleTo(1f, 1f, 0.5f, Interpolation.bounceOut));
                        }

                        this.attrContainer.addAction(attrAction);
                    }
                } else {
                    // Any other attribute shows an icon looked up by the attribute name,
                    // optionally with a gold amount label beside it.
                    this.attrContainer = new Group();
                    this.attrContainer.setTouchable(Touchable.disabled);
                    this.updateAttrPosition(this.attrContainer);

                    VisImage image = new VisImage(GU.getDrawable(name));
                    image.setOrigin(Align.center);
                    this.attrContainer.addActor(image);

                    final Color incColor = new Color(0xffcc00ff);
                    VisLabel amount = null;
                    if (amountStr != null && !amountStr.isEmpty()) {
                        amount = new VisLabel(amountStr, "utm-neutra-large", incColor);
                        amount.setFontScale(0.85f);
                        this.attrContainer.addActor(amount);
                        this.updateAttrPosition(amount, image);
                    } else {
                        image.setPosition(0, 0, Align.center);
                    }

                    this.addActor(this.attrContainer);

                    this.animateAttr(image, amount, name, amountStr, beforeAmountStr, afterAmountStr);
                }
            }
        }
    }

    /**
     * Default badge position is centred 40 below the avatar centre.
     */
    public void updateAttrPosition(Group group) {
        group.setPosition(0, -40, Align.center);
    }

    /**
     * Packs the label, then sets the icon's centre left and the label's centre right of the origin
     * with a 4 px margin. With a 60 px label and 32 px icon: icon centre at -34 (spanning
     * -50..-18), label centre at 20 (spanning -10..50); y 2 lifts the text slightly.
     */
    private void updateAttrPosition(VisLabel label, VisImage image) {
        label.pack();
        image.setPosition(-label.getWidth() / 2 - 4, 0, Align.center);
        label.setPosition(image.getWidth() / 2 + 4, 2, Align.center);
    }

    /**
     * With an after value, the icon swells to 1.5x over 0.5 s, swaps the text and relays the pair,
     * then shrinks back over 0.5 s. Without one, the whole badge pops in using the mode from
     * getAttrAnimationMode.
     */
    public void animateAttr(final VisImage image, final VisLabel finalAmount, String name, String amountStr, final String beforeAmountStr, final String afterAmountStr) {
        SequenceAction attrAction = Actions.sequence();
        if (afterAmountStr != null && !afterAmountStr.isEmpty()) {
            if (finalAmount != null) {
                attrAction.addAction(Actions.scaleTo(1.5f, 1.5f, 0.5f));
                attrAction.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        finalAmount.setText(afterAmountStr);
                        updateAttrPosition(finalAmount, image);

                        final VisLabel tmpInitialAmount = new VisLabel(beforeAmountStr, "utm-neutra-large", new Color(0xffcc00ff));
                        tmpInitialAmount.setFontScale(0.85f);
                        tmpInitialAmount.pack();
                        // Align.right puts the copy's right edge at the new label's right edge, so
                        // the old value rises from where the new value ends.
                        tmpInitialAmount.setPosition(image.getWidth() / 2 + 4 + finalAmount.getWidth() / 2, 0, Align.right);
                        attrContainer.addActor(tmpInitialAmount);

                        // The old value only dims to 0.75 while it rises 36 px and is removed
                        // after 1.5 s.
                        tmpInitialAmount.addAction(Actions.alpha(0.75f, 1.5f));
                        tmpInitialAmount.addAction(Actions.sequence(Actions.moveTo(tmpInitialAmount.getX(), 36f, 1.5f), Actions.removeActor()));
                    }
                }));
                attrAction.addAction(Actions.scaleTo(1f, 1f, 0.5f));

                image.addAction(attrAction);
            }
        } else {
            int attrAnimationMode = getAttrAnimationMode(name);
            if (attrAnimationMode == 1) {
                attrAction.addAction(Actions.scaleTo(0.2f, 0.2f));
                attrAction.addAction(Actions.scaleTo(1f, 1f, 0.5f));
            } else {
                attrAction.addAction(Actions.scaleTo(4f, 4f));
                attrAction.addAction(Actions.scaleTo(1f, 1f, 0.5f, Interpolation.bounceOut));
            }

            this.attrContainer.addAction(attrAction);
        }
    }

    /**
     * Calling this again moves the chip stack and puts it on top of the draw order.
     */
    public void setBetPosition(float x, float y) {
        this.betSlot.setPosition(x, y, Align.center);
        this.addActor(this.betSlot);
    }

    @Override
    public void animateEarned(final long earned) {
        // An earning of zero shows no pop-up.
        if (earned == 0) {
            return;
        }

        Group animation = new Group();

        // A sign, then the formatted absolute value: -1500 becomes "-" followed by
        // formatMoney(1500).
        String amountName = earned > 0 ? "+" : "-";
        amountName += StringUtil.formatMoney(Math.abs(earned));
        VisLabel amount = new VisLabel(amountName, "n-b-x-large-yellow");
        amount.pack();
        amount.setPosition(0, 0, Align.center);
        animation.addActor(amount);

        // Grows from 0 to full size in 0.5 s, holds for 2.5 s, then doubles in size while fading
        // out over 0.5 s and is removed, about 3.5 s in all.
        animation.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.scaleTo(1, 1, 0.5f),
                Actions.delay(2.5f),
                Actions.parallel(Actions.scaleTo(2, 2, 0.5f), Actions.alpha(0, 0.5f)),
                Actions.removeActor()));
        // Group origin 8 above the avatar centre; the label is centred on it, so scaling stays
        // centred.
        animation.setPosition(0, 8);
        this.addActor(animation);
    }

    public int getNamePosition() {
        return namePosition;
    }

    /**
     * New players get this value through updatePlayerPosition; an already seated player is updated
     * here.
     */
    public void setNamePosition(int namePosition) {
        this.namePosition = namePosition;
        if (this.player != null) {
            ((PlayerImpl) this.player).setNamePosition(namePosition);
        }
    }

    public int getBalancePosition() {
        return balancePosition;
    }

    public void setBalancePosition(int balancePosition) {
        this.balancePosition = balancePosition;
        if (this.player != null) {
            ((PlayerImpl) this.player).setBalancePosition(balancePosition);
        }
    }

    @Override
    public void displayEmoticon(String code) {
        // An emoticon is a status image from the effect atlas that lasts 5 s; the same code sent
        // again before it expires is ignored by the repeat check.
        this.setStatus("emoticon" + code, UI.getDrawable(((App) GU.getApp()).effectAtlas, "emoticon" + code), 5f);
    }

    @Override
    public void displayCallOut(String calloutMsg) {
        // The old bubble always goes first, so an empty message just removes it.
        if (this.callOutContainer != null) {
            this.callOutContainer.remove();
            this.callOutContainer = null;
        }

        if (calloutMsg == null || calloutMsg.isEmpty()) {
            return;
        }

        // Trimmed text longer than 40 characters is cut to 40 plus "...", so 50 characters show as
        // 43.
        calloutMsg = calloutMsg.trim();
        if (calloutMsg.length() > 40) {
            calloutMsg = calloutMsg.substring(0, 40) + "...";
        }

        this.callOutContainer = new Group();
        this.callOutContainer.setTouchable(Touchable.disabled);

        VisLabel callOutLabel = new VisLabel(calloutMsg, "small");
        VisImage callOutImage = new VisImage(GU.getDrawable("call_out_bg"));

        // Text wider than 280 wraps at 280; text narrower than the player width minus 24 is
        // widened and centred, so the bubble is at least as wide as the player widget.
        if (callOutLabel.getWidth() > 280) {
            callOutLabel.setWidth(280);
            callOutLabel.setWrap(true);
            callOutLabel.layout();
        } else if (callOutLabel.getWidth() < PlayerImpl.expectedW - 24) {
            callOutLabel.setWidth(PlayerImpl.expectedW - 24);
            callOutLabel.setAlignment(Align.center);
        }

        // The background adds 12 px on each side and 8 px above and below the text.
        callOutImage.setSize(callOutLabel.getWidth() + 24, callOutLabel.getPrefHeight() + 16);
        callOutImage.setPosition(0, 0, Align.center);
        callOutLabel.setPosition(0, 0, Align.center);

        this.callOutContainer.addActor(callOutImage);
        this.callOutContainer.addActor(callOutLabel);
        this.addActor(this.callOutContainer);

        // Placed after it is added, so stage coordinates inside the hook include this slot's
        // transform.
        this.updateCallOutPosition(this.callOutContainer, callOutImage);

        // The bubble stays 6 s, fades over 0.5 s, then removes itself.
        this.callOutContainer.addAction(Actions.sequence(Actions.delay(6f), Actions.alpha(0, 0.5f),
                Actions.removeActor()));
    }

    public void updateCallOutPosition(Group callOutContainer, VisImage callOutImage) {
        // Starts centred avatarHSize + 36 above the avatar centre, then is shifted back inside the
        // client area.
        callOutContainer.setPosition(0, PlayerImpl.avatarHSize + 36, Align.center);
        // The background's bottom-left corner on the stage is read once, and each edge that leaves
        // the screen shifts the container back. For example p.x = -20 moves it right by 20.
        Vector2 p = callOutImage.localToStageCoordinates(new Vector2(0, 0));
        if (p.x < 0) {
            callOutContainer.setX(callOutContainer.getX() - p.x);
        }

        // For the right edge: a bubble ending 30 px past the client width moves left by 30.
        if (p.x + callOutImage.getWidth() > GU.clientWidth()) {
            callOutContainer.setX(callOutContainer.getX() + (GU.clientWidth() - (p.x + callOutImage.getWidth())));
        }

        if (p.y < 0) {
            callOutContainer.setY(callOutContainer.getY() - p.y);
        }

        if (p.y + callOutImage.getHeight() > GU.clientHeight()) {
            callOutContainer.setY(callOutContainer.getY() + (GU.clientHeight() - (p.y + callOutImage.getHeight())));
        }
    }
}
