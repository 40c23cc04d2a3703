package com.tellelor.game.core;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.Artist;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.RequestHandler;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.Player;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A game table place. The server keeps the table; the client shows it and sends the commands the
 * current state offers. A slot id with no seat (e.g. -1) means the table itself.
 *
 * Blocks used below: info = long betAmount, long ownerId, byte n, n x (ascii name, string value),
 * the attributes (formattedName the table's name, password, betAmt the bet's index, the game's
 * own); seat = byte slotId, long playerId, string fullName ("" empties the seat), byte
 * male, ascii avatar, short avatarId, long score, byte level, long chip, long star, byte owner;
 * state = ascii code, byte mode, string message, byte n, n x (ascii command, byte role, byte 1 when
 * the command carries the board); turn = byte slotId, long duration (ms), long extra; board = the
 * game's loadBoardData layout.
 *
 * TABLE.LOAD (sent on open): empty; reply: info, byte n, n x seat, byte playing, state, turn
 * (none when duration is 0), board.
 * TABLE.COMMAND: ascii command, then the board state for commands that carry it; errors go to
 * handleStateError.
 * TABLE.LIST_PLAYER: empty; reply: byte n, n x (long playerId, string fullName, short avatarId).
 * TABLE.GET_REPLAY: long transId; reply: ascii gameId, string title, long betAmount, byte n, n x
 * (ascii nickName, long id, string fullName, byte male, ascii avatar, short avatarId, long score,
 * byte level, long chip, long star), short m, m x string line (words split by spaces).
 * Pushes: TABLE.INFO info; TABLE.PLAYER seat; TABLE.STATE state; TABLE.TURN turn; TABLE.START
 * board; TABLE.FINISH long transId (0 = not recorded), string result, byte n, n x (byte slotId,
 * long earned); TABLE.STATUS byte slotId, ascii name, short seconds (< 0 = until replaced);
 * TABLE.CLIENT_MODE byte slotId, byte mode; TABLE.ATTR byte slotId, ascii name, string amount,
 * string before, string after; TABLE.POINT byte slotId, int point; TABLE.COUNTDOWN byte slotId,
 * long duration (ms, < 0 hides), string message; TABLE.PLAYER_COUNT int count; THROW_ITEM byte
 * fromSlotId, byte toSlotId, byte itemId. Call-outs and emoticons ("emoticon#code") come as chat.
 */
public abstract class AbstractGameTable<S extends AbstractTableSlot> extends Place
{
	private static final String[] PUSHES = {"TABLE.INFO", "TABLE.PLAYER", "TABLE.STATE", "TABLE.TURN", "TABLE.START", "TABLE.FINISH", "TABLE.STATUS", "TABLE.CLIENT_MODE", "TABLE.ATTR", "TABLE.POINT", "TABLE.COUNTDOWN", "TABLE.PLAYER_COUNT", "THROW_ITEM"};
	private static final String[] REPLAY_BUTTONS = {"buttonFBW", "buttonBW", "buttonPlay", "buttonFW", "buttonFFW", "buttonMatchInfo"};
	
	public VisLabel tableStatusLabel, tableNameLabel, tableBetAmountLabel;
	public Map<String, Object> data = new HashMap<String, Object>();
	protected State state;
	protected byte cPlayerSlotId = -1;
	protected byte turnSlotId = -1;
	protected boolean playing;
	protected boolean replaying;
	protected boolean allowDebug;
	protected long ownerId;
	private String tableName = "";
	protected long betAmount;
	private List<S> slots;
	private Map<Long, S> tablePlayers = new HashMap<Long, S>();
	private Map<String, Button> stateButtonByCommandCode;
	
	public String replayGameId;
	public ReplayMatchData replayData;
	public String replayMatchTitle;
	public String replayBetAmount;
	public long replayTransId;
	private List<Competitor> replayCompetitors;
	private List<String[]> replayLines;
	private Action continuousReplaying;
	
	private RequestHandler pushHandler = new RequestHandler()
	{
		@Override
		public void handle(String command, InboundMessage msg) throws Exception
		{
			if (command.equals("TABLE.INFO"))
				readTableInfo(msg);
			else if (command.equals("TABLE.PLAYER"))
				readPlayer(msg);
			else if (command.equals("TABLE.STATE"))
				readState(msg);
			else if (command.equals("TABLE.TURN"))
				readTurn(msg, true);
			else if (command.equals("TABLE.START"))
				matchStarted(msg);
			else if (command.equals("TABLE.FINISH"))
			{
				long transId = msg.readLong();
				String result = msg.readString();
				List<SlotResult> results = new LinkedList<SlotResult>();
				for (byte n = msg.readByte(); n > 0; n--)
					results.add(new SlotResult(msg.readByte(), msg.readLong()));
				matchFinished(msg, results, result, transId);
			}
			else if (command.equals("TABLE.PLAYER_COUNT"))
				Artist.updateTablePlayerCount(AbstractGameTable.this, msg.readInt());
			else
			{
				S slot = getSlot(msg.readByte());
				if (command.equals("TABLE.COUNTDOWN"))
				{
					long duration = msg.readLong();
					String message = msg.readString();
					if (slot != null)
						slot.setMatchDuration(duration);
					else if (duration < 0)
						Artist.hideMatchCountdown(AbstractGameTable.this);
					else
						Artist.showMatchCountdown(AbstractGameTable.this, duration, message);
				}
				else if (command.equals("THROW_ITEM"))
				{
					S target = getSlot(msg.readByte());
					byte itemId = msg.readByte();
					if (slot != null)
						slot.throwItem(target, itemId);
				}
				else if (slot == null)
					return;
				else if (command.equals("TABLE.STATUS"))
					slot.setStatus(msg.readAscii(), msg.readShort());
				else if (command.equals("TABLE.CLIENT_MODE"))
					slot.setClientMode(msg.readByte());
				else if (command.equals("TABLE.ATTR"))
					slot.setAttr(msg.readAscii(), msg.readString(), msg.readString(), msg.readString());
				else if (command.equals("TABLE.POINT"))
					slot.setPoint(msg.readInt());
			}
		}
	};
	
	public AbstractGameTable(String code, boolean allowDebug, Place returnPlace)
	{
		super(code, returnPlace);
		this.allowDebug = allowDebug;
	}
	
	@Override
	protected void load() throws Exception
	{
		if (replaying)
			return;
		GU.send(new OutboundMessage("TABLE.LOAD"), new ResponseProcessor()
		{
			@Override
			public void process(InboundMessage msg) throws Exception
			{
				if (ui == null)
					return;
				readTableInfo(msg);
				for (byte n = msg.readByte(); n > 0; n--)
					readPlayer(msg);
				playing = msg.readByte() == 1;
				readState(msg);
				readTurn(msg, false);
				loadBoardData(msg, false);
			}
		}, false, true);
	}
	
	@Override
	public void createUI() throws Exception
	{
		super.createUI();
		GU.addClickCallback(tableNameLabel, new Callback()
		{
			@Override
			public void call() throws Exception
			{
				Zone zone = findZone();
				if (zone != null && zone.tb != null)
					zone.tb.showConfigurationForm(AbstractGameTable.this);
			}
		});
		tableNameLabel.setText(tableName);
		tableBetAmountLabel.setText(StringUtil.formatMoney(betAmount) + " " + GU.getString("MONEY_UNIT"));
		
		Button listTablePlayerButton = UI.createCircleGlassButton("ic_user", new Callback()
		{
			@Override
			public void call() throws Exception
			{
				listTablePlayers();
			}
		});
		UI.addButtonTip(listTablePlayerButton, "tablePlayerCount", "").setVisible(false);
		data.put("listTablePlayerButton", listTablePlayerButton);
		ui.addActor(listTablePlayerButton);
		
		createSlots();
		if (replaying)
			// After the open, when the game has built all of its UI.
			GU.schedule(new Callback()
			{
				@Override
				public void call() throws Exception
				{
					if (ui == null)
						return;
					prepareReplaying(replayCompetitors, replayLines);
					Artist.prepareReplaying(AbstractGameTable.this);
					resizeUI(false);
				}
			}, 0);
	}
	
	private void createSlots()
	{
		if (slots != null)
			for (S slot : slots)
				slot.remove();
		slots = new ArrayList<S>();
		for (byte i = 0; i < getNumberOfSlot(); i++)
		{
			S slot = createTableSlot(i);
			slots.add(slot);
			// Seats made again once the place is open go just above its background.
			if (bgImage != null && bgImage.getParent() == ui)
				ui.addActorAfter(bgImage, slot);
			else
				ui.addActorAt(0, slot);
		}
	}
	
	@Override
	public void destroyUI()
	{
		stopContinuousReplaying();
		super.destroyUI();
		data.clear();
		slots = null;
		stateButtonByCommandCode = null;
		tablePlayers.clear();
		cPlayerSlotId = -1;
		turnSlotId = -1;
	}
	
	@Override
	protected void layoutUI(boolean initialize) throws Exception
	{
		updateSlotPosition();
		updateStateButton();
		((Actor)data.get("listTablePlayerButton")).setPosition(GU.clientWidth() - 48 - 168, GU.clientHeight() - 44, Align.center);
		Actor replayButton = (Actor)data.get("buttonReplay");
		if (replayButton != null)
			replayButton.setPosition(GU.clientWidth() - 48, GU.clientHeight() - 128, Align.center);
		// The replay bar sits centred along the bottom edge, 84 px apart.
		for (int i = 0; i < REPLAY_BUTTONS.length; i++)
		{
			Actor button = (Actor)data.get(REPLAY_BUTTONS[i]);
			if (button != null)
				button.setPosition(GU.clientHW() + (i - 2.5f) * 84, 48, Align.center);
		}
	}
	
	@Override
	public void close(Callback callback, boolean silent) throws Exception
	{
		// A replay is the client's own; the server is not told about leaving it.
		super.close(callback, silent || replaying);
	}
	
	@Override
	public void doCreateHandlers()
	{
		AbstractWebSocketClient client = GU.getWebSocketClient();
		for (String command : PUSHES)
			client.registerHandler(command, pushHandler);
	}
	
	@Override
	public void destroyHandlers()
	{
		AbstractWebSocketClient client = GU.getWebSocketClient();
		if (client != null)
			for (String command : PUSHES)
				client.unregisterHandler(command);
	}
	
	private void readTableInfo(InboundMessage msg) throws Exception
	{
		betAmount = msg.readLong();
		ownerId = msg.readLong();
		Map<String, String> attrs = new LinkedHashMap<String, String>();
		for (byte n = msg.readByte(); n > 0; n--)
			attrs.put(msg.readAscii(), msg.readString());
		GU.getCPlayer().setTableAttrs(attrs);
		tableName = StringUtil.nvlEx(attrs.get("formattedName"), getId());
		tableNameLabel.setText(tableName);
		// Sized to the text, so that a tap on the name opens the configuration.
		tableNameLabel.pack();
		tableBetAmountLabel.setText(StringUtil.formatMoney(betAmount) + " " + GU.getString("MONEY_UNIT"));
		// The seats were built before the attributes arrived; a game whose seat count comes from
		// them gets its seats again.
		if (slots.size() != getNumberOfSlot())
		{
			tablePlayers.clear();
			cPlayerSlotId = -1;
			createSlots();
			updateSlotPosition();
		}
	}
	
	private void readPlayer(InboundMessage msg) throws Exception
	{
		updatePlayer(msg.readByte(), msg.readLong(), msg.readString(), msg.readByte() == 1, msg.readAscii(), msg.readShort(), msg.readLong(), msg.readByte(), msg.readLong(), msg.readLong(), msg.readByte() == 1);
	}
	
	private void readState(InboundMessage msg) throws Exception
	{
		State s = new State();
		s.code = msg.readAscii();
		s.mode = msg.readByte();
		s.message = msg.readString();
		for (byte n = msg.readByte(); n > 0; n--)
		{
			StateCommand command = new StateCommand();
			command.code = msg.readAscii();
			command.role = msg.readByte();
			command.boardState = msg.readByte() == 1;
			s.commands.add(command);
		}
		enterState(s);
		updateStateButton();
	}
	
	private void readTurn(InboundMessage msg, boolean always) throws Exception
	{
		byte slotId = msg.readByte();
		long duration = msg.readLong();
		long extra = msg.readLong();
		if (!always && duration <= 0)
			return;
		if (getSlot(slotId) == null)
			setTableTurn(duration, extra);
		else
			setTurn(slotId, duration, extra);
	}
	
	public S getSlot(byte slotId)
	{
		return slots == null || slotId < 0 || slotId >= slots.size() ? null : slots.get(slotId);
	}
	
	public List<S> getSlots()
	{
		return slots;
	}
	
	public abstract byte getNumberOfSlot();
	
	public abstract S createTableSlot(byte slotId);
	
	/**
	 * Places the seats around the table, starting from the anchor seat.
	 */
	public abstract void updateSlotPosition();
	
	public byte getAnchorSlotId()
	{
		return cPlayerSlotId;
	}
	
	public byte getCPlayerSlotId()
	{
		return cPlayerSlotId;
	}
	
	/**
	 * Seats the player, or empties the seat when fullName is empty. The current player's seat
	 * becomes the anchor, so the seats are placed again when it changes.
	 */
	public Player updatePlayer(byte slotId, long id, String fullName, boolean male, String avatar, short avatarId, long score, byte level, long chip, long star, boolean owner) throws Exception
	{
		S slot = getSlot(slotId);
		if (slot == null)
			return null;
		if (slot.getPlayer() != null)
			tablePlayers.remove(slot.getPlayer().getPlayerId());
		Player player = slot.updatePlayer(id, fullName, male, avatar, avatarId, score, level, chip, star, owner);
		if (player != null)
			tablePlayers.put(id, slot);
		if (player != null && owner)
			ownerId = id;
		byte lastCPlayerSlotId = cPlayerSlotId;
		if (player != null && id == GU.getCPlayer().getId())
			cPlayerSlotId = slotId;
		else if (slotId == cPlayerSlotId)
			cPlayerSlotId = -1;
		if (lastCPlayerSlotId != cPlayerSlotId)
		{
			updateSlotPosition();
			updateStateButton();
		}
		return player;
	}
	
	/**
	 * The seated players by id.
	 */
	public Map<Long, S> getTablePlayers()
	{
		return tablePlayers;
	}
	
	public boolean currentPlayerIsTableOwner()
	{
		return ownerId == GU.getCPlayer().getId();
	}
	
	private void listTablePlayers() throws Exception
	{
		GU.send(new OutboundMessage("TABLE.LIST_PLAYER"), new ResponseProcessor()
		{
			@Override
			public void process(InboundMessage msg) throws Exception
			{
				final VisTable players = new VisTable();
				players.defaults().space(8);
				for (byte i = 0, n = msg.readByte(); i < n; i++)
				{
					long playerId = msg.readLong();
					VisLabel name = new VisLabel(msg.readString(), "small");
					VisTable player = new VisTable();
					// The avatar opens the profile, which offers invite or kick at a table.
					player.add(UI.createAvatarButton(playerId, msg.readShort())).row();
					player.add(name);
					players.add(player);
					if (i % 4 == 3)
						players.row();
				}
				GU.showDialog(new AppDialog(GU.getString("TABLE_PLAYERS"), true)
				{
					@Override
					protected void createUI(Table table)
					{
						table.add(players);
					}
				});
			}
		}, true, true);
	}
	
	public abstract void loadBoardData(InboundMessage msg, boolean animate) throws Exception;
	
	public void matchStarted(InboundMessage msg) throws Exception
	{
		playing = true;
		Artist.hideMatchCountdown(this);
		Actor replayButton = (Actor)data.remove("buttonReplay");
		if (replayButton != null)
			replayButton.remove();
		loadMatchStartedData(msg);
	}
	
	/**
	 * Reads the new board, dealt with animation.
	 */
	protected void loadMatchStartedData(InboundMessage msg) throws Exception
	{
		loadBoardData(msg, true);
		updateStateButton();
	}
	
	/**
	 * Shows each seat's result. A recorded match (transId not 0) can then be replayed from the
	 * button under the menu.
	 */
	protected void matchFinished(InboundMessage msg, List<SlotResult> slotResults, String result, final long transId)
	{
		playing = false;
		turnSlotId = -1;
		for (S slot : slots)
			slot.stopCountdown();
		for (SlotResult slotResult : slotResults)
		{
			S slot = getSlot(slotResult.getSlotId());
			if (slot != null)
				slot.animateEarned(slotResult.getEarnValue());
		}
		if (transId != 0 && findZone() != null)
		{
			Button replayButton = UI.createCircleGlassButton("ic_play", new Callback()
			{
				@Override
				public void call() throws Exception
				{
					openReplay(transId);
				}
			});
			Actor lastButton = (Actor)data.put("buttonReplay", replayButton);
			if (lastButton != null)
				lastButton.remove();
			ui.addActor(replayButton);
			replayButton.setPosition(GU.clientWidth() - 48, GU.clientHeight() - 128, Align.center);
		}
		updateStateButton();
	}
	
	public void enterState(State s)
	{
		state = s;
		tableStatusLabel.setText(s.message);
	}
	
	public State getState()
	{
		return state;
	}
	
	public boolean isPlaying()
	{
		return playing;
	}
	
	public boolean isCPlayerTurn()
	{
		return cPlayerSlotId >= 0 && turnSlotId == cPlayerSlotId;
	}
	
	/**
	 * The turn moves to the seat: its ring starts and every other seat's stops.
	 */
	public void setTurn(byte slotId, long duration, long extra)
	{
		turnSlotId = slotId;
		for (S slot : slots)
		{
			if (slot.getId() == slotId)
				slot.setTurnDuration(duration);
			else
				slot.stopCountdown();
		}
	}
	
	/**
	 * A turn of the whole table, such as a betting round; the games that time one show it.
	 */
	protected void setTableTurn(long duration, long extra)
	{
	}
	
	/**
	 * One button for each command of the state that the game shows, in a row above the bottom
	 * seat; the games move them.
	 */
	public void updateStateButton()
	{
		if (stateButtonByCommandCode != null)
			for (Button button : stateButtonByCommandCode.values())
				button.remove();
		stateButtonByCommandCode = null;
		if (ui == null || state == null)
			return;
		stateButtonByCommandCode = new LinkedHashMap<String, Button>();
		List<String> visibleCodes = Arrays.asList(getVisibleCommandCodes());
		for (final StateCommand command : state.commands)
		{
			if (!visibleCodes.contains(command.code))
				continue;
			Button button = UI.createTextButton(GU.getString(command.code), getStateButtonStyle(command.role, command.code), new Callback()
			{
				@Override
				public void call() throws Exception
				{
					fireStateCommand(command);
				}
			});
			ui.addActor(button);
			stateButtonByCommandCode.put(command.code, button);
		}
		int i = 0;
		for (String code : stateButtonByCommandCode.keySet())
			positionStateButton(code, GU.clientHW() + (i++ - (stateButtonByCommandCode.size() - 1) / 2f) * 191, 240, UI.CONTROL_WIDTH, UI.CONTROL_HEIGHT);
	}
	
	public Map<String, Button> getStateButtonByCommandCode()
	{
		return stateButtonByCommandCode;
	}
	
	public void positionStateButton(String code, float x, float y, float w, float h)
	{
		Button button = stateButtonByCommandCode == null ? null : stateButtonByCommandCode.get(code);
		if (button == null)
			return;
		button.setSize(w, h);
		button.setPosition(x, y, Align.center);
	}
	
	/**
	 * role 1 is the positive style and 2 blue, as for dialog buttons; anything else is negative.
	 */
	public String getStateButtonStyle(byte role, String command)
	{
		return role == 1 ? "btn_positive" : role == 2 ? "btn_blue" : "btn_negative";
	}
	
	protected String[] getVisibleCommandCodes()
	{
		return new String[0];
	}
	
	/**
	 * Sends the command; one that carries the board goes out only if fillBoardState lets it.
	 */
	public void fireStateCommand(StateCommand command) throws Exception
	{
		final OutboundMessage msg = new OutboundMessage("TABLE.COMMAND");
		msg.writeAscii(command.code);
		Callback send = new Callback()
		{
			@Override
			public void call() throws Exception
			{
				GU.send(msg, new ResponseHandler()
				{
					@Override
					public boolean handle(InboundMessage response, boolean success, String reason)
					{
						return success || handleStateError(reason);
					}
				}, true, true);
			}
		};
		if (command.boardState)
			fillBoardState(msg, send);
		else
			send.call();
	}
	
	/**
	 * The games write the board after the command and call function to send it, or return
	 * without calling it to send nothing.
	 */
	public void fillBoardState(OutboundMessage msg, Callback function) throws Exception
	{
		function.call();
	}
	
	/**
	 * A refused command is told on the ribbon instead of an alert.
	 */
	public boolean handleStateError(String reason)
	{
		showRibbonMessage(reason);
		return true;
	}
	
	/**
	 * Chat from a seated player also shows as a call-out at the seat; emoticons show only there.
	 */
	@Override
	public void showBroadcastMessage(long playerId, String fullName, String msg, int channel) throws Exception
	{
		S slot = channel < 0 ? null : tablePlayers.get(playerId);
		if (msg.startsWith("emoticon#"))
		{
			if (slot != null)
				slot.displayEmoticon(msg.substring(9));
			return;
		}
		if (slot != null)
			slot.displayCallOut(App.filterBlackListedWords(msg));
		super.showBroadcastMessage(playerId, fullName, msg, channel);
	}
	
	@Override
	public void processDebugCommand(String command) throws Exception
	{
		super.processDebugCommand(command);
		if (allowDebug)
			debug(Arrays.asList(command.split(" ")));
	}
	
	protected void debug(List<String> args) throws Exception
	{
	}
	
	protected String getArg(List<String> args, int idx, String def)
	{
		return idx < args.size() ? args.get(idx) : def;
	}
	
	public boolean isReplaying()
	{
		return replaying;
	}
	
	private void openReplay(final long transId) throws Exception
	{
		OutboundMessage msg = new OutboundMessage("TABLE.GET_REPLAY");
		msg.writeLong(transId);
		GU.send(msg, new ResponseProcessor()
		{
			@Override
			public void process(InboundMessage response) throws Exception
			{
				final AbstractGameTable table = findZone().tb.createGameTable(getId(), parent);
				table.replaying = true;
				table.replayTransId = transId;
				table.replayGameId = response.readAscii();
				table.tableName = table.replayMatchTitle = response.readString();
				table.betAmount = response.readLong();
				table.replayBetAmount = StringUtil.formatMoney(table.betAmount);
				table.replayCompetitors = new LinkedList<Competitor>();
				for (byte n = response.readByte(); n > 0; n--)
				{
					Competitor c = new Competitor();
					c.nickName = response.readAscii();
					c.id = response.readLong();
					c.fullName = response.readString();
					c.isMale = response.readByte() == 1;
					c.avatar = response.readAscii();
					c.avatarId = response.readShort();
					c.score = response.readLong();
					c.level = response.readByte();
					c.chipBalance = response.readLong();
					c.starBalance = response.readLong();
					table.replayCompetitors.add(c);
				}
				table.replayLines = new LinkedList<String[]>();
				for (short n = response.readShort(); n > 0; n--)
					table.replayLines.add(response.readString().split(" "));
				// The player leaves the table to watch; the replay goes back to where the table did.
				close(new Callback()
				{
					@Override
					public void call() throws Exception
					{
						table.open("fade", null, false);
					}
				}, false);
			}
		}, true, true);
	}
	
	/**
	 * Sets the seats and replayData from the record; the games read it.
	 */
	public void prepareReplaying(List<Competitor> competitors, List<String[]> lines) throws Exception
	{
	}
	
	/**
	 * Shows the move at replayData.turn.
	 */
	protected void replayDoForward(boolean jump)
	{
	}
	
	/**
	 * Takes back the move after replayData.turn.
	 */
	protected void replayDoBackward(boolean jump) throws Exception
	{
	}
	
	/**
	 * One move, or with jump every move to the end without animation.
	 */
	public void replayForward(boolean jump) throws Exception
	{
		do
		{
			if (replayData.turn + 1 >= replayData.getNumberOfMove())
				return;
			replayData.turn++;
			replayDoForward(jump);
		}
		while (jump);
	}
	
	public void replayBackward(boolean jump) throws Exception
	{
		do
		{
			if (replayData.turn < 0)
				return;
			replayData.turn--;
			replayDoBackward(jump);
		}
		while (jump);
	}
	
	public boolean isContinuousReplaying()
	{
		return continuousReplaying != null;
	}
	
	/**
	 * Plays a move a second until the last, then calls onEnd.
	 */
	public void startContinuousReplaying(final Callback onEnd)
	{
		continuousReplaying = Actions.forever(Actions.sequence(Actions.delay(1f), Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (replayData.turn + 1 < replayData.getNumberOfMove())
						replayForward(false);
					else
					{
						stopContinuousReplaying();
						onEnd.call();
					}
				}
				catch (Exception e)
				{
					GU.handleException(e);
				}
			}
		})));
		ui.addAction(continuousReplaying);
	}
	
	public void stopContinuousReplaying()
	{
		if (continuousReplaying != null && ui != null)
			ui.removeAction(continuousReplaying);
		continuousReplaying = null;
	}
	
	public void replayShowEnding()
	{
	}
	
	public void replayShowMatchInfo()
	{
	}
	
	public void replayAddTitle(Table table, String title)
	{
		table.add(new VisLabel(title, "large")).colspan(2).row();
	}
	
	public void replayAddMatchResult(Table table, String result)
	{
		if (result == null)
			return;
		for (String line : result.split(";"))
			table.add(new VisLabel(line, "medium")).row();
	}
	
	public void replayAddMatchAttr(Table table, String key, String value)
	{
		table.add(new VisLabel(GU.getString(key), "small")).left();
		table.add(new VisLabel(value, "small")).right().row();
	}
}
