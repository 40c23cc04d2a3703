/*
 * Puts a floating, collapsible menu of five mini-game buttons on screen, with a countdown badge
 * for the high-low betting round. createContent builds the round panel with the buttons spaced
 * evenly on a circle; the countdown is added to the container itself and not to the panel.
 * updateState moves the container and the badge between an open spot near the screen centre and a
 * closed spot near the top-right corner. Picking a game first closes the menu and then runs that
 * game's callback. The remaining round time is requested from the server, and the reply restarts
 * the countdown.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.HighLowBetCallback;
import com.tellelor.game.callback.MiniPokerCallback;
import com.tellelor.game.callback.ShowCandySlotCallback;
import com.tellelor.game.callback.ShowLuckyWheelCallback;
import com.tellelor.game.core.DigitalCountdown;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.FloatAccordion;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;
import java.util.List;

public class MiniGameContainer extends FloatAccordion 
{	
	/**
	 * Created in createContent, so it is null until that has run.
	 */
	public DigitalCountdown countdown;
	private Texture texture;
	private List<Button> miniGameButtons;

	public MiniGameContainer() 
	{
		super("mini_game");
		updateCountdown();
		// The state button reacts to touches within radius 52.
		stateButton.setHitRadius(52f);
		// The closed spot is one button width from the edge, so it is taken again now that the button has its size.
		clearActions();
		updateState();
	}
	
	@Override
	public void destroyContent()
	{
		// The null check and the reset let this run more than once without disposing the texture
		// twice.
		if (texture != null) {
			texture.dispose();
			texture = null;
		}
	}
	
	@Override
	public Group createContent() {
		// The background texture name is built from the accordion's key.
		texture = App.loadInternalTexture("bg_"+key);

		VisImage img = new VisImage("circle64");
		img.setColor(Color.BLACK);
		img.setSize(36, 36);

		VisLabel timerLabel = new VisLabel("", "small");
		timerLabel.getColor().set(0xffffffff);
		timerLabel.setAlignment(Align.center);
		countdown = new DigitalCountdown(0, img, timerLabel);
		countdown.setShowMinute(false);
		countdown.setPosition(48, 36, Align.center);
		// The badge is added to the container, not to the panel, so it stays visible while the
		// panel is scaled to zero.
		addActor(countdown);

		VisImage miniGameBgImage = new VisImage(texture);
		miniGameBgImage.setOrigin(Align.center);
		miniGameBgImage.setPosition(0, 0, Align.center);

		miniGameButtons = new LinkedList<Button>();
		Group content = new Group();
		content.addActor(miniGameBgImage);
		// The panel starts collapsed at scale 0.
		content.setScale(0, 0);
		content.setRotation(360);
		addTaggedButton(content, "HIGHLOW", "ic_highlow_l", new HighLowBetCallback((byte) 0));
		addTaggedButton(content, "EVEN_ODD", "ic_even_odd_l", new HighLowBetCallback((byte) 1));
		addTaggedButton(content, "MINI_POKER", "ic_mini_poker_l", new MiniPokerCallback());
		addTaggedButton(content, "CANDY_SLOT", "ic_candy_slot_l", new ShowCandySlotCallback());
		addTaggedButton(content, "LUCKY_WHEEL", "ic_luckywheel", new ShowLuckyWheelCallback());

		float angle = 0;
		// Five buttons are spaced 72° apart, starting straight up and going clockwise at 32% of
		// the background height: the second sits at about (0.951r, 0.309r).
		float angleStep = 360f / miniGameButtons.size();
		float radius = miniGameBgImage.getHeight() * 0.32f;
		for (Button button : miniGameButtons) {
			button.setPosition(MathUtils.sinDeg(angle) * radius, MathUtils.cosDeg(angle) * radius, Align.center);
			angle += angleStep;
		}

		updateCountdown();

		return content;
	}

	public void restartCountdown(long millis) {
		// Guards calls made before createContent has built the countdown.
		if(countdown!=null)
			countdown.restart(millis);
	}

	public void updateCountdown() {
		GU.send(new OutboundMessage("HL_BET.GET_REMAIN_DURATION"), new ResponseProcessor() {
			@Override
			public void process(InboundMessage data) throws Exception {
				// The server sends whole seconds in one byte, which are turned into milliseconds:
				// 30 becomes 30000, and a byte caps this at 127 s.
				byte timeLeft = data.readByte();
				countdown.restart(timeLeft*1000);
			}
		}, true, false);
	}


	@Override
	public void updateState() {
		super.updateState();

		// Old moves are cleared first so a move still running from the last state change does not
		// fight the new one.
		countdown.clearActions();
		if (state==STATE_OPEN) {
			countdown.addAction(Actions.moveTo(countdown.getX(), 184, 0.5f));
			// When open, the container is centred horizontally and raised by half the panel
			// height.
			addAction(Actions.moveTo( GU.clientHW(),  GU.clientHH() + content.getHeight() / 2f, 0.3f));
		}
		else if (state==STATE_CLOSE) {
			countdown.addAction(Actions.moveTo(countdown.getX(), 36, 0.5f));
			// When closed, the container sits one button width in from the right edge and 140
			// below the top, with the badge back at y 36.
			addAction(Actions.moveTo( GU.clientWidth() - stateButton.getWidth(),  GU.clientHeight() - 140, 0.3f));
		}
	}

	@Override
	public void applyInitPosition() {
		// The starting spot is centred 150 in from the right edge and 160 below the top.
		setPosition( GU.clientWidth() - 150,  GU.clientHeight() - 160, Align.center);
	}
	
	
	public Button addTaggedButton(Group content, String tag, String drawableId, final Callback action)
	{
		Drawable miniGameDrawable = GU.getDrawable(drawableId);
		VisImageButton gameButton = UI.createImageButton(miniGameDrawable, new Callback() {
			@Override
			public void call() throws Exception {
				// The menu folds before the game's callback runs, so the game opens with the panel
				// closed.
				state = STATE_CLOSE;
				updateState();
				action.call();
			}
		});

		VisLabel miniGameLabel = new VisLabel(GU.getString("ZONENAME." +tag).toUpperCase(), "small");
		// The label is centred under the button: x is half the drawable's width, and its top edge
		// is at y 4.
		miniGameLabel.setPosition(miniGameDrawable.getMinWidth() / 2f, 4, Align.top);
		gameButton.addActor(miniGameLabel);

		miniGameButtons.add(gameButton);
		content.addActor(gameButton);
		gameButton.setName(drawableId);

		return gameButton;
	}
	
	/**
	 * Each create() builds a new, separate container.
	 */
	public static FloatAccordionFactory getMiniGameFactory() {
		return new FloatAccordionFactory() {
			@Override
			public FloatAccordion create() {
				return new MiniGameContainer();
			}
		};
	}
	
	
}
