/*
 * Opens the event dialog for a list of side banners, with one of them marked active, through
 * NakedDialog's class-keyed factory.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.EventDialog;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.game.ui.SideBanner;

import java.util.LinkedList;

public class ShowEventCallback implements Callback {
    private SideBanner activeSideBanner;
    private LinkedList<SideBanner> sideBanners;

    public ShowEventCallback(SideBanner activeSideBanner, LinkedList<SideBanner> sideBanners) {
        this.activeSideBanner = activeSideBanner;
        this.sideBanners = sideBanners;
    }

    @Override
    public void call() throws Exception {
        // When no list was given, the lobby's banners are used if the current place is the lobby,
        // and the first banner becomes the active one. Both fields are overwritten, so later calls
        // reuse what was resolved here.
        if (sideBanners == null) {
            if (GU.currentPlace instanceof LobbyImpl) {
                sideBanners = ((LobbyImpl) GU.currentPlace).sideBanners;
            }
            if (sideBanners != null && !sideBanners.isEmpty()) {
                activeSideBanner = sideBanners.get(0);
            }
        }
        // If no list could be found, nothing is shown. An empty list still opens the dialog, with
        // the active banner left as it was given.
        if (sideBanners!=null) {
            NakedDialog.show(EventDialog.class, new NakedDialog.NakedDialogFactory<EventDialog>() {
                @Override
                public EventDialog create() {
                    return new EventDialog(activeSideBanner, sideBanners);
                }
            });
        }
    }
}
