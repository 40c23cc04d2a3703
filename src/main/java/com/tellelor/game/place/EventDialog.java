/*
 * Shows a two-column event viewer. On the left is a scrollable list of banners, where each row
 * button has an icon, a title and a start-to-end period. On the right is a detail panel with an
 * avatar, title, period, scrollable text and action buttons. Clicking a row calls updateContent,
 * which rewrites the shared detail widgets and swaps a new action row into a cell reserved in the
 * header; the constructor does the same for the banner that is the selected one. The whole layout
 * is built into mainTable, and layoutUI only adds that table to the dialog.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.ScrollPaneStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.game.ui.SideBanner;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

public class EventDialog extends NakedDialog {

    /**
     * These detail widgets are shared by all banners and updateContent overwrites them, so only
     * one banner's details are visible at a time.
     */
    private VisLabel contentLabel = new VisLabel();
    private VisLabel titleLabel = new VisLabel("", "large");
    private VisLabel periodLabel = new VisLabel();
    private VisImage avatarImage = new VisImage();
    /**
     * Reserved under the title and period; each updateContent call replaces its actor with a
     * freshly built action table.
     */
    private Cell contentActionCell;
    private Table mainTable;

    public EventDialog(SideBanner selectedBanner, LinkedList<SideBanner> bannerList) {

        contentLabel.setWrap(true);
        periodLabel.setAlignment(Align.center);

        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);
        titleLabel.setColor(new Color(0x70FFFFFF));

        NinePatchDrawable contentBg = (NinePatchDrawable) GU.getDrawable("bg_dialog_content");
        // tint returns a new drawable, so the 16-pixel paddings set next change this copy and not
        // the skin's drawable.
        contentBg = contentBg.tint(new Color(1, 1, 1, 1));
        contentBg.setBottomHeight(16);
        contentBg.setTopHeight(16);
        contentBg.setLeftWidth(16);
        contentBg.setRightWidth(16);
        ScrollPaneStyle contentBgStyle = new ScrollPaneStyle();
        contentBgStyle.background = contentBg;
        contentBgStyle.hScrollKnob = GU.getDrawable("scrollbar");
        contentBgStyle.vScrollKnob = GU.getDrawable("scrollbar");

        Table contentTable = new Table();
        contentTable.add(contentLabel).growX().row();
        // The empty growing cell takes the spare height, keeping the label at the top when the
        // text is shorter than the pane.
        contentTable.add().grow();
        ScrollPane contentPane = new ScrollPane(contentTable, contentBgStyle);

        Table headerTable = new VisTable().background(contentBg);
        headerTable.add(titleLabel).growX().row();
        headerTable.add(periodLabel).growX().padTop(-8).row();

        contentActionCell = headerTable.add();

        Table dialogTable = new VisTable().background("dialog_bg").pad(28);
        dialogTable.defaults().space(8);
        dialogTable.setTouchable(Touchable.enabled);
        // The avatar has a fixed 120 by 200 size beside the header, and the content pane below
        // spans both columns.
        dialogTable.add(avatarImage).size(120, 200);
        dialogTable.add(headerTable).growX().fillY().row();
        dialogTable.add(contentPane).colspan(2).grow();

        Button closeButton = UI.createImageButton("close", new Callback() {
            @Override
            public void call() {
                hide();
            }
        });
        // The button is added as a plain child rather than a cell, so table layout does not move
        // it; 592, 672 centres it 48 pixels in from the right and top edges of the 640 by 720
        // dialog table.
        closeButton.setPosition(592, 672, Align.center);
        dialogTable.addActor(closeButton);

        ButtonGroup bannerGroup = new ButtonGroup();
        // With both counts set to 1, exactly one row stays checked, and checking another row
        // unchecks the previous one.
        bannerGroup.setMaxCheckCount(1);
        bannerGroup.setMinCheckCount(1);

        Table bannerListTable = new VisTable().top();
        bannerListTable.defaults().space(16);
        ButtonStyle rowBtnStyle = new ButtonStyle();
        rowBtnStyle.up = GU.getDrawable("event_row");
        rowBtnStyle.checked = GU.getDrawable("event_row_ck");

        // The detail widgets and contentActionCell must already exist at this point, because
        // updateContent for the selected banner runs inside this loop.
        for (final SideBanner banner : bannerList) {
            VisLabel titleLabel = new VisLabel(banner.title, "medium", new Color(0x70FFFFFF));
            titleLabel.setWrap(true);

            // Both times are turned into Dates as epoch milliseconds and shown as day/month
            // hour:minute, joined by a dash.
            String period = StringUtil.formatDate(new Date(banner.startEventTime), "dd/MM HH:mm") + " - " + StringUtil.formatDate(new Date(banner.endEventTime), "dd/MM HH:mm");

            Table textTable = new Table();
            textTable.add(titleLabel).grow().row();
            textTable.add(new VisLabel(period, "small")).padTop(-4).fillX();

            Button btn = new VisButton(rowBtnStyle);
            btn.pad(12).defaults().space(12);
            VisImage iconImage = new VisImage();
            if (banner.texture != null)
                iconImage.setDrawable(banner.texture);
            btn.add(iconImage).size(52, 80);
            btn.add(textTable).growX();
            GU.addClickCallback(btn, new Callback() {
                @Override
                public void call() {
                    updateContent(banner);
                }
            });

            bannerListTable.add(btn).growX().row();
            bannerGroup.add(btn);

            // Uses an identity comparison, so only the very object passed as selectedBanner is
            // checked and shown; if none matches, the details stay empty until a row is clicked.
            if (banner == selectedBanner) {
                btn.setChecked(true);
                updateContent(banner);
            }
        }

        NinePatchDrawable listBg = (NinePatchDrawable) GU.getDrawable("bg_event");
        listBg = listBg.tint(new Color(1, 1, 1, 1));
        listBg.setBottomHeight(36);
        listBg.setTopHeight(36);
        listBg.setLeftWidth(36);
        listBg.setRightWidth(36);
        ScrollPaneStyle listBgStyle = new ScrollPaneStyle();
        listBgStyle.background = listBg;
        listBgStyle.hScrollKnob = GU.getDrawable("scrollbar");
        listBgStyle.vScrollKnob = GU.getDrawable("scrollbar");

        ScrollPane listPane = new ScrollPane(bannerListTable, listBgStyle);

        Table colTable = new Table();
        Drawable iconDr = GU.getDrawable("event_banner");
        VisImage iconImage = new VisImage(iconDr);
        // The negative pads let the banner icon overlap the list pane below it and stick out past
        // the column's right edge.
        colTable.add(iconImage).pad(-32, 0, -20, -32).size(iconDr.getMinWidth(), iconDr.getMinHeight()).row();
        colTable.add(listPane).size(480, 520);

        mainTable = new Table();
        mainTable.add(colTable).bottom();
        mainTable.add(dialogTable).size(640, 720);
    }

    private void updateContent(SideBanner banner) {
        String period = StringUtil.formatDate(new Date(banner.startEventTime), "dd/MM HH:mm") + " - " + StringUtil.formatDate(new Date(banner.endEventTime), "dd/MM HH:mm");
        // A banner without a texture leaves the previous banner's image in place.
        if (banner.texture != null)
            avatarImage.setDrawable(banner.texture);
        titleLabel.setText(banner.title);
        periodLabel.setText(period);
        contentLabel.setText(banner.content);

        Table actTable = new Table().padTop(8);
        actTable.defaults().space(8);

        // each action maps a URI to its button label
        for (final Map.Entry entry : banner.actions.entrySet())
            actTable.add(UI.createTextButton((String) entry.getValue(), "btn_blue", new Callback() {
                @Override
                public void call() throws Exception {
                    // Each callback captures its own entry, so each button opens its own URI and
                    // then closes the dialog.
                    GU.openCustomizedURI((String) entry.getKey());
                    hide();
                }
            }));

        // Replacing the actor drops the buttons of the banner shown before.
        contentActionCell.setActor(actTable);
    }

    @Override
    protected void layoutUI(boolean initialize) {
        // Only attaches the prebuilt table, whatever the initialize flag is.
        addActor(mainTable);
    }
}
