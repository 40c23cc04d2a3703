/*
 * A dialog of buttons, each of which starts one app feature with sample arguments so the feature
 * can be tried by hand. The buttons sit in a scrollable table. addButton gives every button the
 * same size, and only explicit row() calls start new rows. Most buttons pass a ready-made callback
 * object straight to the button; the rest wrap small inline actions such as an alert, closing the
 * connection, a dialog with fixed numbers or a URI prompt.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ActivatePhoneCallback;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.BuyAvatarCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ChangePasswordCallback;
import com.tellelor.game.callback.ChangePhoneCallback;
import com.tellelor.game.callback.FeedbackCallback;
import com.tellelor.game.callback.HighLowBetCallback;
import com.tellelor.game.callback.IMCallback;
import com.tellelor.game.callback.InstallAndroidCallback;
import com.tellelor.game.callback.InstallDesktopCallback;
import com.tellelor.game.callback.InstallIOSCallback;
import com.tellelor.game.callback.ListScratchCardCallback;
import com.tellelor.game.callback.MiniPokerCallback;
import com.tellelor.game.callback.NotifyJackpotCallback;
import com.tellelor.game.callback.OpenFbFanPageCallback;
import com.tellelor.game.callback.RefineProfileCallback;
import com.tellelor.game.callback.RegisterCallback;
import com.tellelor.game.callback.ResetPasswordCallback;
import com.tellelor.game.callback.ShowCPlayerProfileCallback;
import com.tellelor.game.callback.ShowCandySlotCallback;
import com.tellelor.game.callback.ShowEventCallback;
import com.tellelor.game.callback.ShowGuideCallback;
import com.tellelor.game.callback.ShowLoginCallback;
import com.tellelor.game.callback.ShowMarketCallback;
import com.tellelor.game.callback.ShowMonkeySlotCallback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.callback.ShowRechargeCallback;
import com.tellelor.game.callback.ShowTopPlayerCallback;
import com.tellelor.game.callback.ShowUIExampleCallback;
import com.tellelor.game.callback.ShowVIPCallback;
import com.tellelor.game.callback.ShowVegasSlotCallback;
import com.tellelor.game.callback.TransferCallback;
import com.tellelor.game.callback.UpdateStarLevelCallback;
import com.tellelor.game.callback.VerifyCallback;
import com.tellelor.game.core.BuyInDialog;
import com.tellelor.game.core.playingcard.poker.PokerBetDialog;
import com.tellelor.game.ui.AppDialog;

public class ListModuleDialog extends AppDialog {

    public ListModuleDialog() {
        super("Các chức năng cần test", true);

        getButtonsTable().padBottom(0);
    }

    /**
     * Gives each button a 208 by 48 cell that fills and grows horizontally. No row is ended here,
     * so callers group buttons with content.row().
     */
    private void addButton(Table table, String text, Callback callback) {
        table.add(UI.createTextButton(text, "default", callback)).width(208).height(48).fillX().growX();
    }

    @Override
    protected void createUI(Table contentTable) {
        Table content = new Table();

        content.defaults().space(8);
        // The scroll pane is capped at 70% of the client height, so the long list scrolls inside
        // the dialog.
        contentTable.add(new ScrollPane(content)).height(GU.clientHeight() * 0.7f).expand();

        // causes and causeTexts are paired by index and must stay the same length; the loop runs
        // over causeTexts, so a shorter causes array would throw ArrayIndexOutOfBoundsException.
        // Every alert shows the same text with a different cause; the second button, for example,
        // passes 17.
        int[] causes = {0, 17, 18, 51, -1};
        String[] causeTexts = {"thường", "hết xu", "đăng ký", "tải lại", "khác"};

        for (int i = 0; i < causeTexts.length; i++) {
            // Copied into a final local so each anonymous callback captures its own pass's cause.
            final int cause = causes[i];

            addButton(content, "Cảnh báo " + causeTexts[i], new Callback() {
                @Override
                public void call() {
                    GU.alert("Đầu voi phất ngọn cờ vàng,\nSơn thôn mấy cõi chiến trường xông pha\nChông gai một cuộc quan hà,\nDù khi chiến tử còn là hiển linh", cause);
                }
            });
        }

        content.row();
        // The inner callback only raises an alert, which shows when the refresh step is reached.
        addButton(content, "ActivatePhoneCallback phone", new ActivatePhoneCallback(new Callback() {
            @Override
            public void call() throws Exception {
                GU.alert("REFRESH CALL BACK", 0);
            }
        }));
        addButton(content, "BuyAvatar", new BuyAvatarCallback());
        addButton(content, "ChangePassword", new ChangePasswordCallback());
        addButton(content, "ChangePhone", new ChangePhoneCallback(new Callback() {
            @Override
            public void call() throws Exception {
                GU.alert("REFRESH CALL BACK", 0);
            }
        }, "0123456789"));
        addButton(content, "RefineProfile", new RefineProfileCallback());
        content.row();
        addButton(content, "ShowEvent", new ShowEventCallback(null, null));
        addButton(content, "Register", new RegisterCallback());
        addButton(content, "ListScratchCard", new ListScratchCardCallback("CAPTION", (byte) 10));
        // Evaluated when the dialog is built, so GU.getCPlayer() must already return a player at
        // that point.
        addButton(content, "ResetPassword", new ResetPasswordCallback(GU.getCPlayer().getNickName()));
        addButton(content, "HighLowBet", new HighLowBetCallback(HighLowBetDialog.TYPE_HIGH_LOW));
        content.row();
        addButton(content, "ShowVIP", new ShowVIPCallback());
        addButton(content, "ShowVegasSlot", new ShowVegasSlotCallback());
        addButton(content, "ShowTopPlayer", new ShowTopPlayerCallback());
        addButton(content, "ShowRecharge", new ShowRechargeCallback(null));
        content.row();
        addButton(content, "ShowMonkeySlot", new ShowMonkeySlotCallback());
        addButton(content, "ShowCPlayerProfile", new ShowCPlayerProfileCallback("SECURITY"));
        addButton(content, "MiniPoker", new MiniPokerCallback());
        addButton(content, "ShowCandySlot", new ShowCandySlotCallback());
        // The last argument is 0 or 1 at random: Math.random() lies in [0, 1), so twice it lies in
        // [0, 2) and its floor is 0 or 1. It is picked once, when the dialog is built, not on each
        // click.
        addButton(content, "NotifyJackpot", new NotifyJackpotCallback("candy_slot", (byte) 0, 1000, "songoku", 74839479L, (byte) Math.floor(2 * Math.random())));
        content.row();
        addButton(content, "ShowGuide", new ShowGuideCallback("MiniPoker"));
        addButton(content, "ShowMarket", new ShowMarketCallback(null));
        addButton(content, "ShowProfile", new ShowProfileCallback(0L, "1"));
        addButton(content, "IM", new IMCallback(null));
        addButton(content, "Feedback", new FeedbackCallback());
        content.row();
        addButton(content, "ShowUIExample", new ShowUIExampleCallback());
        addButton(content, "Transfer", new TransferCallback(0L, "master"));
        addButton(content, "UpdateStarLevel", new UpdateStarLevelCallback(0, 1, "Kim cương"));
        addButton(content, "ShowLogin", new ShowLoginCallback());
        // Closes the web socket client directly, dropping the connection from the client side.
        addButton(content, "Disconnect", new Callback() {
            @Override
            public void call() throws Exception {
                GU.getWebSocketClient().close();
            }
        });
        content.row();
        addButton(content, "Verify", new VerifyCallback());
        addButton(content, "OpenFbFanPage", new OpenFbFanPageCallback());
        addButton(content, "InstallAndroid", new InstallAndroidCallback());
        addButton(content, "InstallIOS", new InstallIOSCallback());
        addButton(content, "InstallDesktop", new InstallDesktopCallback());

        content.row();

        addButton(content, "Poker bet", new Callback() {
            @Override
            public void call() {
                // Opens the bet dialog with fixed sample numbers and a null last argument.
                new PokerBetDialog(1000L, 100L, 10000L, 100, null).show();
            }
        });

        addButton(content, "BuyIn", new Callback() {
            @Override
            public void call() {
                BuyInDialog.prompt((byte) 0, 20000000L, 100L, 10000000L, 10, null);
            }
        });

        addButton(content, "Ribbon message", new Callback() {
            @Override
            public void call() {
                // Hides this dialog after asking the current place to show its ribbon message.
                GU.currentPlace.debugShowRibbonMessage(null);
                hide();
            }
        });

        addButton(content, "Throw item", new Callback() {
            @Override
            public void call() throws Exception {
                // The selected item byte is ignored.
                new ThrowItemDialog(new ArgCallback<Byte>() {
                    @Override
                    public void call(Byte arg) {
                    }
                }).show(GU.getStage());
            }
        });

        addButton(content, "URI", new Callback() {
            @Override
            public void call() {
                GU.getTextInputHelper().prompt("Enter uri", "", false, new ArgCallback<String>() {
                    @Override
                    public void call(final String arg) throws Exception {
                        // Cancelled or empty input does nothing.
                        if (arg == null || arg.isEmpty()) {
                            return;
                        }

                        // The URI is opened on the render thread on a later frame. Runnable.run
                        // cannot throw checked exceptions, so failures are passed to
                        // GU.handleException here.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    GU.openCustomizedURI(arg);
                                } catch (Exception e) {
                                    GU.handleException(e);
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
