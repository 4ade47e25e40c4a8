/*
 * Client screen that draws a tablet-style shop UI in its own design-pixel space, inside a frame
 * centred in the window. Data arrives as OffersPayload snapshots: the constructor and update pass
 * them to apply, and update also turns sell and purchase results into banners and pages. Each
 * render lays out the frame, draws the status bar, header, rail and one Page body, and rebuilds a
 * list of hit rectangles that the next mouseClicked tests, topmost first. Buying, listing and
 * withdrawing send payloads to the server and set a processing flag, and the next snapshot clears
 * it. init must run before render or go, because both use the two EditBoxes it creates; WATCH and
 * ORDERS are static, so every PhoneScreen opened in the session shares them.
 */
package com.obnerel.tycooncollectibles.client.phone;

import com.mojang.blaze3d.platform.Window;
import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycooncalendar.api.CalendarAPI;
import com.obnerel.tycooncollectibles.ClientConfig;
import com.obnerel.tycooncollectibles.api.phone.PhoneAPI;
import com.obnerel.tycooncollectibles.network.PhonePayloads;
import com.obnerel.tycooncollectibles.world.PhoneMarket;
import com.obnerel.tycooncollectibles.world.SellChance;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The in-game phone: a shop for the server's offers, a selling page for the
 * player's own items, a watch list, session orders and an account page.
 */
public final class PhoneScreen extends Screen {

	/**
	 * Heights in design pixels of the status strip and the header below it; mainY0 is set below
	 * both, so changing either moves the scrolling pane.
	 */
	private static final int STATUS_H = 18;
	private static final int HEADER_H = 48;

	/**
	 * PAD is the inner margin of every page body; GAP separates cards, panels and rows.
	 */
	private static final int PAD = 14;
	private static final int GAP = 12;

	/**
	 * Card geometry for drawCards: CARD_MIN_W decides how many columns fit, CARD_H is fixed so
	 * rows can be placed by index alone, and CARD_IMG is the height of the image block.
	 * SCROLL_STEP is how far, in design pixels, one wheel notch or arrow key moves scrollTarget.
	 */
	private static final int CARD_IMG = 104;
	private static final int CARD_MIN_W = 192;
	private static final int CARD_H = 190;
	private static final int SCROLL_STEP = 60;

	/**
	 * Length of the slide-in played after go sets pageSince.
	 */
	private static final long SLIDE_MS = 180;

	/**
	 * DETAIL is reached from HOME and LIST from SELL; the header highlights the parent tab for
	 * them, and Escape or Backspace returns to the parent.
	 */
	private enum Page { HOME, DETAIL, RESULT, WATCH, ORDERS, ACCOUNT, SELL, LIST }

	/** Which filter control a picker belongs to. */
	private enum Picker { GROUP, TRAIT, PRICE, SORT }

	/** Watched offers, held for the session, keyed "provider|id". */
	private static final Set<String> WATCH = new LinkedHashSet<>();
	/**
	 * Newest first, since update inserts at index 0; only purchases that came back BOUGHT with a
	 * known entry are added.
	 */
	private static final List<Order> ORDERS = new ArrayList<>();

	/**
	 * A purchase copied out of its Entry, so it still shows after the offer leaves the snapshot.
	 */
	private record Order(ItemStack stack, Component title, long price) {}

	// Server contract.
	private List<PhonePayloads.Provider> providers = List.of();
	/**
	 * Each Entry's provider() is an index into providers and is passed to providers.get, so both
	 * lists must come from the same snapshot; apply always replaces them together.
	 */
	private List<PhonePayloads.Entry> entries = List.of();
	/**
	 * Epoch day of the shop calendar, turned into a LocalDate with ofEpochDay for the status bar,
	 * listings, sales and the account page.
	 */
	private int day;
	/**
	 * Player balance in the minor units that MoneyAPI.format takes; compared with prices to colour
	 * the balance readouts.
	 */
	private long balance;

	// Navigation and filters.
	private int tab;
	/**
	 * Together with tab, the index of the chosen provider (reset to 0 by apply when out of range),
	 * this drives filtering; null means every category of the shop.
	 */
	private String category;
	/**
	 * Active sort; every Sort constant is offered by the SORT picker, and its name picks the label
	 * key.
	 */
	private PhoneFilter.Sort sort = PhoneFilter.Sort.PRICE_ASC;
	/**
	 * Null means "All"; group and trait are set only through the picker choices and cleared when
	 * another shop is chosen.
	 */
	private String group;
	private String trait;
	/** Price band chip: 0 any, 1.. = {@link PhoneFilter#BOUNDS}. */
	private int band;
	/**
	 * Open filter dropdown, or null. While set, hover and hit ignore the page underneath, wheel
	 * scrolls the dropdown and every key is swallowed.
	 */
	private Picker picker;
	/**
	 * First visible dropdown row; mouseScrolled changes it freely and drawPicker clamps it each
	 * frame.
	 */
	private int pickerScroll;
	/**
	 * Start times for the ease animations of the dropdown, the page slide and the purchase sheet.
	 */
	private long pickerSince;
	/**
	 * Lower-cased and trimmed copy of the search text, kept in step by the search box responder.
	 */
	private String query = "";
	private Page page = Page.HOME;
	private long pageSince;
	/**
	 * Entry shown on DETAIL and the target of askBuy and confirmPurchase; apply swaps it for the
	 * fresh copy of the same offer when one exists.
	 */
	private PhonePayloads.Entry detail;
	/**
	 * The purchase confirmation sheet is open; while processing is true the sheet cannot be
	 * dismissed and the confirm button is inert until update brings a result.
	 */
	private boolean sheet;
	private boolean processing;
	private long sheetSince;

	// Result.
	private int result = -1;
	/**
	 * The entry whose purchase result is shown, or null when the offer could not be found in the
	 * snapshot; boughtPrice comes from the server.
	 */
	private PhonePayloads.Entry bought;
	private long boughtPrice;

	// Selling.
	private List<PhonePayloads.Listed> listed = List.of();
	/**
	 * Replaced whole by each snapshot; listed and sold are read by the selling page and the nav
	 * badge.
	 */
	private List<PhonePayloads.Sellable> sellable = List.of();
	private List<PhonePayloads.Sold> sold = List.of();
	/**
	 * Placeholder rule until a payload arrives; the constructor's apply replaces it straight away
	 * with the snapshot's rule.
	 */
	private SellChance.Rule rule = new SellChance.Rule(0, 0.10, 3.0, 0.50, 0.95, 0.10);
	/** Outcome of the last sell action, or -1. */
	private int sellResult = -1;
	/**
	 * Start time for the fade-in of the sell result banner.
	 */
	private long sellResultSince;
	/**
	 * The item being priced on LIST. apply looks it up again in each snapshot by slot and
	 * identical stack, and clears it when it is gone.
	 */
	private PhonePayloads.Sellable listing;
	/**
	 * Asking price in minor units parsed from priceBox, or -1 when the text is not a valid amount,
	 * which fails priceOk.
	 */
	private long listPrice;
	/**
	 * A list or withdraw request is in flight; it blocks another one and any applied snapshot
	 * clears it.
	 */
	private boolean listProcessing;
	private EditBox priceBox;

	// Scrolling.
	private float scroll;
	/**
	 * scroll is the drawn offset and eases towards scrollTarget each frame; homeScroll keeps the
	 * HOME offset while another page is shown.
	 */
	private float scrollTarget;
	/** Home scroll position, restored when the shopper returns to the home page. */
	private float homeScroll;
	/**
	 * Height of the page drawn in the last frame; the scroll clamp and the scrollbar therefore
	 * work from the previous frame's layout.
	 */
	private int contentHeight;
	/**
	 * dragGrab is the distance from the thumb top to the point the mouse holds, so the thumb does
	 * not jump under the cursor while dragging.
	 */
	private boolean draggingBar;
	private float dragGrab;
	/**
	 * Time of the last render, used to measure the frame delta; zero before the first frame.
	 */
	private long lastFrame;

	private EditBox search;

	/**
	 * Clickable rectangles recorded during the last render, in drawing order; mouseClicked walks
	 * them backwards so the last drawn wins.
	 */
	private final List<Hit> hits = new ArrayList<>();

	/** Framebuffer pixels per design pixel, and the GUI scale it is drawn under. */
	private int unit = 1;
	/**
	 * originX and originY are the framebuffer-pixel offset of the bezel's top-left corner, so the
	 * whole frame is centred in the window.
	 */
	private double guiScale = 1.0;
	private int originX;
	private int originY;

	/** Phone frame in design pixels. Everything below is laid out inside it. */
	private int sx0, sy0, sx1, sy1;
	/** Width of the left rail. */
	private int sideW;
	/** Main pane in design pixels. */
	private int mainX0, mainY0, mainX1, mainY1;

	/** Mouse in design pixels for this frame. */
	private double dmx, dmy;

	/**
	 * The theme is set before apply so Ui colours are ready; listing is still null here, so apply
	 * cannot call go before init has created the search box.
	 */
	public PhoneScreen(PhonePayloads.OffersPayload payload) {
		super(Component.translatable("tycooncollectibles.phone.title"));
		Ui.theme(ClientConfig.dark() ? Ui.Theme.DARK : Ui.Theme.LIGHT);
		apply(payload);
	}

	/** Applies a snapshot without discarding the player's place in the UI. */
	private void apply(PhonePayloads.OffersPayload p) {
		// Every server-owned field is overwritten from the snapshot, while navigation, filters,
		// scroll and focus are left as they are.
		providers = p.providers();
		entries = p.entries();
		day = p.day();
		balance = p.balance();
		listed = p.listed();
		sellable = p.sellable();
		sold = p.sold();
		rule = p.rule();
		// Any snapshot is taken as the server's answer to a pending list or withdraw, so the list
		// button becomes usable again.
		listProcessing = false;
		// A shop list that shrank would make tab point past its end, and later providers.get(tab)
		// calls would throw.
		if (tab >= providers.size()) tab = 0;
		if (detail != null) {
			// Matching by provider index and id picks up new stock and price; if the offer is gone
			// the stale copy is kept so the open page still shows it.
			PhonePayloads.Entry fresh = find(detail);
			detail = fresh != null ? fresh : detail;
		}
		if (listing != null) {
			// Refresh the valuation shown on the listing page.
			PhonePayloads.Sellable fresh = null;
			for (PhonePayloads.Sellable s : sellable) {
				// A slot alone is not enough, since the player may have moved a different item
				// into it; when several entries match, the last one wins.
				if (s.slot() == listing.slot()
						&& ItemStack.isSameItemSameComponents(s.stack(), listing.stack())) fresh = s;
			}
			listing = fresh;
			// The item left the inventory, so the editor has nothing to price and the player is
			// sent back to the selling page.
			if (listing == null && page == Page.LIST) go(Page.SELL);
		}
	}

	/**
	 * Accepts a refresh from the server for the phone already open. A sell result
	 * shows its banner on the selling page.
	 */
	public void update(PhonePayloads.OffersPayload p) {
		// The snapshot is applied first, so the lookups below see the refreshed entries.
		apply(p);
		// A non-negative sellResult is the answer to a list or withdraw request.
		if (p.sellResult() >= 0) {
			listProcessing = false;
			sellResult = p.sellResult();
			sellResultSince = Util.getMillis();
			// A successful listing leaves the editor for the selling page; a failure such as
			// BAD_PRICE keeps the player on LIST to correct the price.
			if (page == Page.LIST && sellResult == PhoneMarket.Result.LISTED.ordinal()) {
				go(Page.SELL);
			}
			// From any other page the result is always brought to the selling page so its banner
			// is seen.
			if (page != Page.SELL && page != Page.LIST) go(Page.SELL);
		}
		// A negative result means the snapshot carries no purchase outcome, so the purchase state
		// is left alone.
		if (p.result() < 0) return;

		processing = false;
		sheet = false;
		result = p.result();
		boughtPrice = p.boughtPrice();
		// The open detail entry is checked by id alone; otherwise the snapshot is searched by id
		// and provider id, last match winning. With no match, e stays null and the result page
		// shows no item tile.
		PhonePayloads.Entry e = detail != null && detail.id().equals(p.boughtId()) ? detail : null;
		if (e == null) {
			for (PhonePayloads.Entry candidate : entries) {
				if (candidate.id().equals(p.boughtId()) && providers.get(candidate.provider()).id().equals(p.boughtProvider())) e = candidate;
			}
		}
		bought = e;
		if (result == PhoneMarket.Result.BOUGHT.ordinal() && e != null) {
			// Only a successful purchase of a known entry becomes an order, inserted first so the
			// orders page lists newest first.
			ORDERS.add(0, new Order(e.stack(), e.title(), boughtPrice));
		}
		go(Page.RESULT);
	}

	/**
	 * First entry with the same provider index and id, or null; only called with a non-null entry.
	 */
	private PhonePayloads.Entry find(PhonePayloads.Entry like) {
		for (PhonePayloads.Entry e : entries) {
			if (e.provider() == like.provider() && e.id().equals(like.id())) return e;
		}
		return null;
	}

	/**
	 * Keyed on the provider's id rather than its index, so a watch follows the shop even if the
	 * provider list is reordered, as long as the index is valid in the current snapshot.
	 */
	private String watchKey(PhonePayloads.Entry e) {
		return providers.get(e.provider()).id() + "|" + e.id();
	}

	/**
	 * Runs whenever the screen is (re)initialised; layout comes first and the text of any earlier
	 * search or price box is carried into the new widgets.
	 */
	@Override
	protected void init() {
		layout();
		String keep = search != null ? search.getValue() : query;
		search = new EditBox(font, 0, 0, 100, 12, Component.translatable("tycooncollectibles.phone.search"));
		search.setBordered(false);
		search.setMaxLength(40);
		search.setTextShadow(false);
		search.setValue(keep);
		// Every edit lower-cases and trims the query and scrolls the result list back to the top.
		search.setResponder(s -> { query = s.toLowerCase(Locale.ROOT).trim(); scrollTarget = 0f; });
		addWidget(search);

		String keepPrice = priceBox != null ? priceBox.getValue() : "";
		priceBox = new EditBox(font, 0, 0, 100, 12, t("list.price"));
		priceBox.setBordered(false);
		priceBox.setMaxLength(16);
		priceBox.setTextShadow(false);
		// The filter only admits digits, dots and commas; parsePrice then decides whether the text
		// is a real amount.
		priceBox.setFilter(s -> s.matches("[0-9.,]*"));
		priceBox.setValue(keepPrice);
		// listPrice follows every keystroke, becoming -1 while the text is not a valid amount.
		priceBox.setResponder(s -> listPrice = parsePrice(s));
		// Hidden until render shows it on the LIST page.
		priceBox.visible = false;
		addWidget(priceBox);

		themeWidgets();
		// Seeded only once, so the first page slides in on opening but a re-init does not replay
		// the animation.
		if (pageSince == 0) pageSince = Util.getMillis();
	}

	private void themeWidgets() {
		// Colours and hints are pushed into the widgets again because the Ui palette values change
		// with the theme; the price hint also shows the current listing's market price, or zero
		// with none.
		search.setTextColor(Ui.TEXT);
		search.setHint(Component.translatable("tycooncollectibles.phone.search").withStyle(s -> s.withColor(Ui.FAINT)));
		priceBox.setTextColor(Ui.TEXT);
		priceBox.setHint(t("list.price.hint", decimal(listing != null ? listing.market() : 0)).copy().withStyle(s -> s.withColor(Ui.FAINT)));
	}

	/** Flips the palette at runtime, live, and remembers the choice. */
	public void toggleTheme() {
		// The theme is flipped in Ui, saved to the client config, then the widgets are
		// re-coloured; every other colour is read from Ui at draw time.
		Ui.theme(Ui.theme() == Ui.Theme.DARK ? Ui.Theme.LIGHT : Ui.Theme.DARK);
		ClientConfig.setDark(Ui.theme() == Ui.Theme.DARK);
		themeWidgets();
	}

	/** Whole-unit price in the configured currency, as a plain decimal. */
	private static String decimal(long cents) {
		// Splits minor units into whole and two-digit parts, e.g. 1250 gives "12.50" and 7 gives
		// "0.07".
		return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
	}

	/** Parses "12", "12.5", "12.50" or "12,50"; -1 when it is not a valid amount. */
	static long parsePrice(String s) {
		// A comma becomes a dot; more than one dot is rejected. "12,5" gives 1250 and "12.345"
		// rounds half up to 1235. Negatives and amounts above Long.MAX_VALUE / 200 return -1, so
		// the shift by two places cannot overflow a long; text BigDecimal rejects, such as ".",
		// also gives -1.
		String v = s.trim().replace(',', '.');
		if (v.isEmpty() || v.indexOf('.') != v.lastIndexOf('.')) return -1;
		try {
			BigDecimal d = new BigDecimal(v);
			if (d.signum() < 0 || d.compareTo(BigDecimal.valueOf(Long.MAX_VALUE / 200)) > 0) return -1;
			return d.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
		} catch (ArithmeticException | NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * One design pixel spans unit framebuffer pixels, rounded from window height over 720 and at
	 * least 1: 1080 rows gives round(1.5) = 2 and 900 rows gives 1. The frame then fills about 92%
	 * of the height and 96% of the width in design pixels.
	 */
	private void layout() {
		Window w = Minecraft.getInstance().getWindow();
		int winW = Math.max(1, w.getWidth());
		int winH = Math.max(1, w.getHeight());
		this.guiScale = w.getGuiScale();
		this.unit = Math.max(1, Math.round(winH / 720f));

		int totalH = Math.round(winH * 0.92f / unit);
		int totalW = Math.round(winW * 0.96f / unit);
		// 16:10 frame, shrunk to fit the width when needed, centred in the window.
		int sh = totalH - Ui.BEZEL * 2;
		int sw = Math.round(sh * 1.6f);
		if (sw > totalW - Ui.BEZEL * 2) {
			sw = totalW - Ui.BEZEL * 2;
			sh = Math.round(sw / 1.6f);
		}
		// The screen area starts at BEZEL so the bezel occupies design pixels 0 to BEZEL; originX
		// and originY centre the bezel-inclusive frame in the window.
		sx0 = Ui.BEZEL;
		sy0 = Ui.BEZEL;
		sx1 = sx0 + sw;
		sy1 = sy0 + sh;
		originX = (winW - (sw + Ui.BEZEL * 2) * unit) / 2;
		originY = (winH - (sh + Ui.BEZEL * 2) * unit) / 2;

		// A wider rail is used for frames of at least 900 design pixels.
		sideW = sw >= 900 ? 184 : 156;
		mainX0 = sx0 + sideW;
		mainY0 = sy0 + STATUS_H + HEADER_H;
		mainX1 = sx1;
		mainY1 = sy1;
	}

	/**
	 * Mouse positions come in GUI units: times guiScale gives framebuffer pixels, minus the
	 * origin, divided by unit. With guiScale 2, originX 100, unit 2 and mx 300: (600 - 100) / 2 =
	 * 250.
	 */
	private double toDesignX(double mx) { return (mx * guiScale - originX) / unit; }
	private double toDesignY(double my) { return (my * guiScale - originY) / unit; }

	/**
	 * Leaving HOME saves its scroll and returning restores it; any other page opens at the top
	 * with no easing. go also closes the sheet, unfocuses the search box (so init must have run),
	 * hides the price box off LIST and drops the sell banner outside SELL and LIST; an open picker
	 * is left as it is.
	 */
	private void go(Page next) {
		if (page == Page.HOME) homeScroll = scrollTarget;
		page = next;
		pageSince = Util.getMillis();
		scroll = scrollTarget = next == Page.HOME ? homeScroll : 0f;
		sheet = false;
		if (next != Page.HOME) {
			search.setFocused(false);
			setFocused(null);
		}
		if (next != Page.LIST && priceBox != null) {
			priceBox.setFocused(false);
			priceBox.visible = false;
		}
		if (next != Page.SELL && next != Page.LIST) sellResult = -1;
	}

	/**
	 * Bundles the current filter fields for PhoneFilter; built fresh on each call.
	 */
	private PhoneFilter.State state() {
		return new PhoneFilter.State(category, group, trait, band, sort, query);
	}

	/**
	 * Offers of the selected shop after PhoneFilter applies category, group, trait, band, sort and
	 * query.
	 */
	private List<PhonePayloads.Entry> filtered() {
		return PhoneFilter.apply(entries, tab, state());
	}

	/**
	 * Distinct non-empty category names of the selected shop, kept in the order they first appear
	 * in entries.
	 */
	private List<String> categories() {
		Set<String> out = new LinkedHashSet<>();
		for (PhonePayloads.Entry e : entries) {
			if (e.provider() == tab && !e.category().getString().isEmpty()) out.add(e.category().getString());
		}
		return new ArrayList<>(out);
	}

	/**
	 * Watched offers from all shops, in entries order; keys whose offer is no longer in the
	 * snapshot stay in WATCH but are not shown.
	 */
	private List<PhonePayloads.Entry> watched() {
		List<PhonePayloads.Entry> out = new ArrayList<>();
		for (PhonePayloads.Entry e : entries) if (WATCH.contains(watchKey(e))) out.add(e);
		return out;
	}

	/**
	 * Formats an amount with the money library.
	 */
	private static Component money(long cents) {
		return Component.literal(MoneyAPI.format(cents));
	}

	/**
	 * Every key used on the phone lives under the "tycooncollectibles.phone." prefix.
	 */
	private static Component t(String key, Object... args) {
		return Component.translatable("tycooncollectibles.phone." + key, args);
	}

	// Rendering.

	@Override
	public void render(GuiGraphics g, int mx, int my, float partial) {
		// The frame delta is capped at 100 ms and taken as 16 ms on the first frame, so a stall
		// cannot make the scroll jump.
		long now = Util.getMillis();
		float dt = lastFrame == 0 ? 16f : Math.min(100, now - lastFrame);
		lastFrame = now;

		renderBackground(g, mx, my, partial);
		Window w = Minecraft.getInstance().getWindow();
		// The layout is rebuilt here only when the GUI scale changed since it was last computed.
		if (w.getGuiScale() != guiScale) layout();
		Ui.space(originX, originY, unit, w.getHeight());
		dmx = toDesignX(mx);
		dmy = toDesignY(my);
		// Hits are rebuilt by the draw calls below; clicks always test the rectangles of the
		// latest frame.
		hits.clear();

		// Inertial scroll with a fixed response time at any framerate.
		int view = mainY1 - mainY0;
		// The clamp uses last frame's contentHeight; a page shorter than the view gives a maximum
		// of 0.
		float max = Math.max(0, contentHeight - view);
		scrollTarget = Mth.clamp(scrollTarget, 0f, max);
		scroll += (scrollTarget - scroll) * Math.min(1f, dt / 60f);
		if (Math.abs(scrollTarget - scroll) < 0.5f) scroll = scrollTarget;

		// Only a default here; drawHeader sets search visibility again once it knows whether the
		// field has room.
		search.visible = page == Page.HOME && !sheet && picker == null;
		priceBox.visible = page == Page.LIST && listing != null;

		g.pose().pushPose();
		// The pose maps design pixels to GUI units: translate to the origin in GUI units, then
		// scale by unit / guiScale. With unit 2 and guiScale 2 the scale is 1.
		g.pose().translate((float) (originX / guiScale), (float) (originY / guiScale), 0f);
		float u = (float) (unit / guiScale);
		g.pose().scale(u, u, 1f);

		Ui.box(g, sx0, sy0, sx1, sy1, 6, Ui.PAGE);
		drawStatus(g);
		drawHeader(g, now);
		drawSidebar(g, now);

		// The new page is drawn shifted right by (1 - ease) * 14 design pixels; as the ease value
		// reaches 1 after SLIDE_MS the shift drops to 0.
		float slide = (1f - Ui.ease(now, pageSince, SLIDE_MS)) * 14f;
		int ox = Math.round(slide);
		// Content starts at mainY0 moved up by the rounded scroll offset.
		int y = mainY0 - Math.round(scroll);
		int end;

		Ui.clip(g, mainX0, mainY0, mainX1, mainY1);
		// Each page draw returns the y just below its content, which gives the page height.
		end = switch (page) {
			case HOME -> drawHome(g, ox, y, now);
			case DETAIL -> drawDetail(g, ox, y, now);
			case RESULT -> drawResult(g, ox, y, now);
			case WATCH -> drawWatch(g, ox, y, now);
			case ORDERS -> drawOrders(g, ox, y);
			case ACCOUNT -> drawAccount(g, ox, y);
			case SELL -> drawSell(g, ox, y, now);
			case LIST -> drawList(g, ox, y, now);
		};
		Ui.unclip(g);

		// Measured from the unscrolled top: drawn from y 66 to an end of 900 with scroll 0 gives a
		// height of 834.
		contentHeight = end - (mainY0 - Math.round(scroll));
		drawScrollbar(g);

		// Overlays are drawn after the page and scrollbar; their own draws clear hits and register
		// only their controls, so the page underneath cannot be clicked.
		if (sheet) drawSheet(g, now);
		if (picker != null) drawPicker(g, now);
		Ui.frame(g, sx0, sy0, sx1, sy1);
		g.pose().popPose();
	}

	// Geometry helpers, all in design pixels.

	private boolean inMain(double x, double y) {
		// Half-open test against the scrolling pane, used for controls that can be scrolled out of
		// it.
		return x >= mainX0 && x < mainX1 && y >= mainY0 && y < mainY1;
	}

	private boolean hover(int x0, int y0, int x1, int y1, boolean clipped) {
		// With a sheet or dropdown open nothing underneath shows hover, and clipped controls only
		// hover while the mouse is inside the pane.
		if (sheet || picker != null) return false;
		if (clipped && !inMain(dmx, dmy)) return false;
		return Ui.over(dmx, dmy, x0, y0, x1, y1);
	}

	private void hit(int x0, int y0, int x1, int y1, boolean clipped, Runnable a) {
		// Nothing is registered while an overlay is open; the overlays add their own rectangles
		// after clearing the list.
		if (sheet || picker != null) return;
		hits.add(new Hit(x0, y0, x1, y1, clipped, a));
	}

	/**
	 * clipped makes mouseClicked ignore the rectangle when the click is outside the main pane,
	 * since scrolled content may lie under the header.
	 */
	private record Hit(int x0, int y0, int x1, int y1, boolean clipped, Runnable action) {}

	// Chrome.

	private void drawStatus(GuiGraphics g) {
		// The rounded box is drawn 6 pixels taller than the strip and its lower part is painted
		// over with the page colour, leaving only the top corners rounded.
		Ui.box(g, sx0, sy0, sx1, sy0 + STATUS_H + 6, 6, Ui.STATUS);
		g.fill(sx0, sy0 + STATUS_H, sx1, sy0 + STATUS_H + 6, Ui.PAGE);

		Minecraft mc = Minecraft.getInstance();
		// World time maps 1000 ticks to an hour with tick 0 at 06:00: 18000 gives hour (18 + 6) %
		// 24 = 0, and 6500 gives 12:30. Without a level the clock shows 12:00.
		long t = mc.level == null ? 6000 : mc.level.getDayTime() % 24000;
		int hour = (int) ((t / 1000 + 6) % 24);
		int minute = (int) ((t % 1000) * 60 / 1000);
		int ty = sy0 + 5 + 1;
		g.drawString(font, String.format(Locale.ROOT, "%02d:%02d", hour, minute), sx0 + 14, ty, Ui.STATUS_TEXT, false);

		LocalDate today = LocalDate.ofEpochDay(day);
		Component date = CalendarAPI.formatShort(today);
		// Falls back to the locale's short date when the calendar's short form does not fit.
		if (font.width(date) > (sx1 - 80) - (sx0 + 80)) {
			date = Component.literal(today.format(DateTimeFormatter
					.ofLocalizedDate(FormatStyle.SHORT)
					.withLocale(mc.getLanguageManager().getJavaLocale())));
		}
		Ui.centered(g, font, date, sx0 + 80, sx1 - 80, ty, Ui.STATUS_MUTED);

		// A battery glyph built from four fills: outline, hollow inside, charge level and terminal
		// nub, with the wifi icon to its left.
		int x = sx1 - 14 - 26;
		g.fill(x, sy0 + 5, x + 20, sy0 + 13, Ui.STATUS_TEXT);
		g.fill(x + 1, sy0 + 6, x + 19, sy0 + 12, Ui.STATUS);
		g.fill(x + 2, sy0 + 7, x + 15, sy0 + 11, Ui.STATUS_OK);
		g.fill(x + 20, sy0 + 7, x + 22, sy0 + 11, Ui.STATUS_TEXT);
		Ui.icon(g, Ui.I_WIFI, x - 18, sy0 + 3, 12, Ui.STATUS_TEXT);
	}

	private void drawHeader(GuiGraphics g, long now) {
		// The header band sits below the status strip across the full frame width.
		int y0 = sy0 + STATUS_H;
		int y1 = y0 + HEADER_H;
		g.fill(sx0, y0, sx1, y1, Ui.CARD);
		g.fill(sx0, y1 - 1, sx1, y1, Ui.LINE_COLOR);

		int x = sx0 + PAD;
		Ui.logo(g, x, y0 + 10, 28);
		Component brand = t("brand").copy().withStyle(ChatFormatting.BOLD);
		Ui.text2(g, font, brand.getVisualOrderText(), x + 36, y0 + 9, Ui.BRAND_DARK);
		Component tagline = t("tagline");
		// The tagline is capped in width so the search field keeps its room.
		int taglineW = Math.min(font.width(tagline), 190);
		g.drawString(font, Ui.fit(font, tagline, taglineW), x + 36, y0 + 29, Ui.MUTED, false);
		// brandEnd is the right edge of the logo block; the brand name is drawn double size, so
		// its width counts twice. Clicking the block clears the category and returns to HOME.
		int brandEnd = x + 36 + Math.max(2 * font.width(brand), taglineW) + 14;
		hit(x, y0 + 6, brandEnd, y1 - 4, false, () -> { category = null; go(Page.HOME); });

		// Balance pill.
		Component bal = money(balance);
		// The balance pill is sized to its text plus room for the bag icon and padding; clicking
		// it opens the account page.
		int pillW = font.width(bal) + 36;
		int px1 = sx1 - PAD;
		int px0 = px1 - pillW;
		int py0 = y0 + 13;
		int py1 = y1 - 13;
		boolean hp = hover(px0, py0, px1, py1, false);
		Ui.framed(g, px0, py0, px1, py1, 11, hp ? Ui.BRAND_LIGHT : Ui.BRAND_FAINT, Ui.BRAND_LIGHT);
		Ui.icon(g, Ui.I_BAG, px0 + 9, py0 + 4, 14, Ui.BRAND_DARK);
		g.drawString(font, bal, px0 + 27, py0 + 7, Ui.BRAND_DARK, false);
		hit(px0, py0, px1, py1, false, () -> go(Page.ACCOUNT));

		// Theme toggle, between the pill and the navigation.
		boolean dark = Ui.theme() == Ui.Theme.DARK;
		// The theme button sits 8 pixels left of the pill, 22 pixels wide.
		int tx1 = px0 - 8;
		int tx0 = tx1 - 22;
		boolean ht = hover(tx0, py0, tx1, py1, false);
		Ui.framed(g, tx0, py0, tx1, py1, 11, ht ? Ui.BRAND_FAINT : Ui.CARD,
				ht ? Ui.BRAND_LIGHT : Ui.LINE_COLOR);
		Ui.icon(g, dark ? Ui.I_SUN : Ui.I_MOON, tx0 + 4, py0 + 4, 14, ht ? Ui.BRAND_DARK : Ui.MUTED);
		hit(tx0, py0, tx1, py1, false, this::toggleTheme);

		// Navigation tabs collapse to icon-only when there is not enough room for labels.
		Page[] pages = { Page.HOME, Page.SELL, Page.WATCH, Page.ORDERS, Page.ACCOUNT };
		int[] icons = { Ui.I_HOME, Ui.I_TAG, Ui.I_STAR, Ui.I_BAG, Ui.I_USER };
		String[] keys = { "nav.home", "nav.sell", "nav.watch", "nav.orders", "nav.account" };
		// Each labelled tab needs 37 pixels plus its label, the same as 32 + 5 + label width used
		// when drawing. Labels are shown only if at least 180 pixels would still remain between
		// brandEnd and the tabs; otherwise every tab is a 32-pixel icon.
		int withLabels = 0;
		for (String k : keys) withLabels += 19 + font.width(t(k)) + 18;
		int navX1 = tx0 - 8;
		boolean labels = (navX1 - withLabels) - brandEnd >= 180;
		int navW = labels ? withLabels : pages.length * 32;
		int navX0 = navX1 - navW;
		int nx = navX0;
		for (int i = 0; i < pages.length; i++) {
			Component label = t(keys[i]);
			int iw = 32 + (labels ? 5 + font.width(label) : 0);
			// DETAIL highlights HOME and LIST highlights SELL, as those pages are reached from
			// them.
			boolean active = page == pages[i]
					|| page == Page.DETAIL && pages[i] == Page.HOME
					|| page == Page.LIST && pages[i] == Page.SELL;
			boolean hov = hover(nx, y0 + 4, nx + iw, y1 - 4, false);
			int color = active ? Ui.BRAND_DARK : hov ? Ui.TEXT : Ui.MUTED;
			Ui.icon(g, icons[i], nx + 9, y0 + 17, 14, color);
			if (labels) g.drawString(font, label, nx + 28, y0 + 20, color, false);
			if (active) g.fill(nx + 6, y1 - 4, nx + iw - 6, y1 - 2, Ui.BRAND);
			// Small dots mark a non-empty watch list and at least one active listing.
			if (pages[i] == Page.WATCH && !WATCH.isEmpty()) {
				Ui.box(g, nx + 19, y0 + 14, nx + 25, y0 + 20, 3, Ui.GOLD);
			}
			if (pages[i] == Page.SELL && !listed.isEmpty()) {
				Ui.box(g, nx + 19, y0 + 14, nx + 25, y0 + 20, 3, Ui.BRAND);
			}
			Page target = pages[i];
			// Clicking the current tab does nothing, so its scroll position and sub-state are
			// kept.
			hit(nx, y0 + 4, nx + iw, y1 - 4, false, () -> { if (page != target) go(target); });
			nx += iw;
		}

		// Search field between the logo and the tabs, when there is room for it.
		int qx0 = brandEnd + 6;
		int qx1 = Math.min(qx0 + 400, navX0 - 12);
		boolean room = qx1 - qx0 >= 120;
		// This overrides the value render set, so the widget cannot take clicks when it is not
		// drawn.
		search.visible = room && page == Page.HOME && !sheet && picker == null;
		if (room) {
			int qy0 = y0 + 11, qy1 = y1 - 11;
			boolean focus = search.isFocused();
			Ui.framed(g, qx0, qy0, qx1, qy1, 13, focus ? Ui.CARD : Ui.PAGE,
					focus ? Ui.BRAND : Ui.LINE_COLOR);
			Ui.icon(g, Ui.I_SEARCH, qx0 + 9, qy0 + 6, 14, focus ? Ui.BRAND : Ui.MUTED);
			search.setX(qx0 + 28);
			search.setY(qy0 + 8);
			search.setWidth(qx1 - qx0 - 40);
			// Only HOME draws the live widget; elsewhere a plain text copy is drawn, and clicking
			// it returns to HOME with the field focused.
			if (page == Page.HOME) {
				search.render(g, (int) dmx, (int) dmy, 0f);
			} else {
				// Place-holder look; clicking jumps to the shop and focuses it.
				g.drawString(font, Ui.fit(font, search.getValue().isEmpty() ? t("search")
						: Component.literal(search.getValue()), qx1 - qx0 - 40),
						qx0 + 28, qy0 + 8, Ui.FAINT, false);
				hit(qx0, qy0, qx1, qy1, false, () -> {
					go(Page.HOME);
					setFocused(search);
					search.setFocused(true);
				});
			}
		}
	}

	private void drawSidebar(GuiGraphics g, long now) {
		// The rail runs from the bottom of the header to the frame bottom and is clipped so long
		// lists cannot draw into the pane.
		int x0 = sx0, x1 = sx0 + sideW, y0 = mainY0, y1 = sy1;
		g.fill(x0, y0, x1, y1, Ui.SIDEBAR);
		g.fill(x1 - 1, y0, x1, y1, Ui.LINE_COLOR);
		Ui.clip(g, x0, y0, x1, y1);

		int ix0 = x0 + 10, ix1 = x1 - 10;
		int y = y0 + 14;
		y = sidebarHeading(g, ix0, y, "shops");

		// One 24-pixel row per provider, spaced 26 apart.
		for (int i = 0; i < providers.size(); i++) {
			PhonePayloads.Provider p = providers.get(i);
			boolean active = i == tab;
			boolean hov = hover(ix0, y, ix1, y + 24, false);
			if (active || hov) Ui.box(g, ix0, y, ix1, y + 24, 6, active ? Ui.BRAND_LIGHT : Ui.PAGE);
			drawItem(g, p.icon(), ix0 + 6, y + 4, 1f);
			g.drawString(font, Ui.fit(font, p.name(), ix1 - ix0 - 32), ix0 + 28, y + 8,
					active ? Ui.BRAND_DARK : Ui.TEXT, false);
			int index = i;
			// Choosing a shop clears category, group, trait and price band, since their values
			// belong to the old shop.
			hit(ix0, y, ix1, y + 24, false, () -> {
				tab = index;
				category = null;
				group = trait = null;
				band = 0;
				// Zeroing both before go makes it store 0 as the HOME scroll, so the new shop
				// always opens at the top.
				homeScroll = scrollTarget = 0;
				go(Page.HOME);
			});
			y += 26;
		}
		y += 8;

		// The category section appears only when the selected shop has named categories.
		List<String> cats = categories();
		if (!cats.isEmpty()) {
			y = sidebarHeading(g, ix0, y, "categories");
			y = sidebarRow(g, ix0, ix1, y, t("all"), category == null,
					() -> { category = null; homeScroll = scrollTarget = 0; go(Page.HOME); });
			for (String c : cats) {
				y = sidebarRow(g, ix0, ix1, y, Component.literal(c), c.equals(category),
						() -> { category = c; homeScroll = scrollTarget = 0; go(Page.HOME); });
			}
			y += 8;
		}

		// The daily-price notice is pinned to the foot of the rail, shown only when it fits.
		y += 2;
		List<FormattedCharSequence> lines = Ui.wrap(font, t("tomorrow.text"), (ix1 - ix0) - 16, 4);
		List<FormattedCharSequence> title = Ui.wrap(font, t("tomorrow").copy().withStyle(ChatFormatting.BOLD), (ix1 - ix0) - 34, 2);
		int ch = 11 + title.size() * 10 + 7 + lines.size() * 10 + 8;
		int cy = Math.max(y, y1 - 14 - ch);
		if (cy + ch <= y1 - 6) {
			Ui.framed(g, ix0, cy, ix1, cy + ch, 8, Ui.BRAND_FAINT, Ui.BRAND_LIGHT);
			Ui.icon(g, Ui.I_CALENDAR, ix0 + 8, cy + 8, 14, Ui.BRAND_DARK);
			int ly = cy + 11;
			for (FormattedCharSequence l : title) {
				g.drawString(font, l, ix0 + 26, ly, Ui.BRAND_DARK, false);
				ly += 10;
			}
			ly += 7;
			for (FormattedCharSequence l : lines) {
				g.drawString(font, l, ix0 + 8, ly, Ui.MUTED, false);
				ly += 10;
			}
		}
		Ui.unclip(g);
	}

	private int sidebarHeading(GuiGraphics g, int x, int y, String key) {
		// Headings take 14 pixels and return the y below them.
		g.drawString(font, t(key).copy().withStyle(ChatFormatting.BOLD), x + 4, y, Ui.FAINT, false);
		return y + 14;
	}

	private int sidebarRow(GuiGraphics g, int x0, int x1, int y, Component label, boolean active, Runnable action) {
		// Rows are 20 pixels tall; the active row gets a light fill and a small accent bar at its
		// left edge.
		boolean hov = hover(x0, y, x1, y + 20, false);
		if (active || hov) Ui.box(g, x0, y, x1, y + 20, 5, active ? Ui.BRAND_LIGHT : Ui.PAGE);
		if (active) Ui.box(g, x0 + 3, y + 5, x0 + 6, y + 15, 1, Ui.BRAND);
		g.drawString(font, Ui.fit(font, label, x1 - x0 - 18), x0 + 12, y + 6,
				active ? Ui.BRAND_DARK : Ui.TEXT, false);
		hit(x0, y, x1, y + 20, false, action);
		return y + 20;
	}

	// Pages.

	/** Double-size page title with an optional right-aligned note. */
	private int drawTitle(GuiGraphics g, int x0, int y, int x1, Component title, Component right) {
		// The title is drawn at double size, so it is cut to half the width left after the
		// right-hand note; the block takes 28 pixels.
		int rw = right == null ? 0 : font.width(right) + 10;
		Ui.text2(g, font, Ui.fit(font, title.copy().withStyle(ChatFormatting.BOLD), (x1 - x0 - rw) / 2),
				x0, y, Ui.TEXT);
		if (right != null) {
			g.drawString(font, right, x1 - font.width(right), y + 7, Ui.MUTED, false);
		}
		return y + 16 + 12;
	}

	private int drawHome(GuiGraphics g, int ox, int y, long now) {
		// Every page body leaves PAD on each side plus 8 more on the right for the scrollbar, all
		// shifted by the slide offset.
		int x0 = mainX0 + PAD + ox;
		int x1 = mainX1 - PAD - 8 + ox;
		y += PAD;

		List<PhonePayloads.Entry> list = filtered();
		Component count = list.size() == 1 ? t("result_one") : t("results", list.size());
		Component title = category != null ? Component.literal(category) : t("offers_today");
		y = drawTitle(g, x0, y, x1, title, count);

		y = drawFilterBar(g, x0, y, x1);

		if (list.isEmpty()) {
			// With no query and no narrowing filter the empty text says the shop has no offers;
			// otherwise it points at the search or filters.
			return drawEmpty(g, x0, y, x1, Ui.I_SEARCH, t(query.isEmpty() && !state().narrowed() ? "empty" : "empty.search"));
		}
		return drawCards(g, list, x0, y, x1, now) + PAD;
	}

	/**
	 * One row of filter chips: group and trait when the selected shop names them
	 * and has values for them, plus a price band and a sort.
	 */
	private int drawFilterBar(GuiGraphics g, int x0, int y, int x1) {
		// A tab past the shop list gives no provider, so shop-named chips are skipped.
		PhonePayloads.Provider p = tab < providers.size() ? providers.get(tab) : null;

		List<Picker> chips = new ArrayList<>();
		// Group and trait chips appear only if the shop labels them and at least one of its offers
		// has a value for them.
		if (p != null && !p.groupLabel().getString().isEmpty()
				&& !PhoneFilter.values(entries, tab, PhoneFilter::group).isEmpty()) chips.add(Picker.GROUP);
		if (p != null && !p.traitLabel().getString().isEmpty()
				&& !PhoneFilter.values(entries, tab, PhoneFilter::trait).isEmpty()) chips.add(Picker.TRAIT);
		chips.add(Picker.PRICE);
		chips.add(Picker.SORT);

		int gap = 8;
		// Chips share the width equally: 600 pixels with four chips and 8-pixel gaps gives (600 -
		// 24) / 4 = 144 each.
		int w = (x1 - x0 - gap * (chips.size() - 1)) / chips.size();
		int cx = x0;
		for (Picker k : chips) {
			// A chip is highlighted when its filter narrows the list; sort always holds a value,
			// so its chip never is.
			boolean set = switch (k) {
				case GROUP -> group != null;
				case TRAIT -> trait != null;
				case PRICE -> band != 0;
				case SORT -> false;
			};
			boolean hov = hover(cx, y, cx + w, y + 24, true);
			Ui.framed(g, cx, y, cx + w, y + 24, 8,
					set ? Ui.BRAND_LIGHT : hov ? Ui.PAGE : Ui.CARD,
					set ? Ui.BRAND : Ui.LINE_COLOR);
			// Labels read "name: value", cut to leave room for the chevron.
			Component label = Component.empty().append(pickerLabel(k, p)).append(": ").append(pickerValue(k));
			g.drawString(font, Ui.fit(font, label, w - 30), cx + 8, y + 8, set ? Ui.BRAND_DARK : Ui.TEXT, false);
			Ui.icon(g, Ui.I_CHEVRON_DOWN, cx + w - 18, y + 5, 14, set ? Ui.BRAND_DARK : Ui.FAINT);
			hit(cx, y, cx + w, y + 24, true, () -> openPicker(k));
			cx += w + gap;
		}
		return y + 24 + 12;
	}

	private Component pickerLabel(Picker k, PhonePayloads.Provider p) {
		// Group and trait take their names from the selected shop, or stay blank without one.
		return switch (k) {
			case GROUP -> p != null ? p.groupLabel() : Component.empty();
			case TRAIT -> p != null ? p.traitLabel() : Component.empty();
			case PRICE -> t("filter.price");
			case SORT -> t("sort_by");
		};
	}

	private Component pickerValue(Picker k) {
		// Unset group and trait read "All"; price and sort use their own namers.
		return switch (k) {
			case GROUP -> group != null ? Component.literal(group) : t("all");
			case TRAIT -> trait != null ? Component.literal(trait) : t("all");
			case PRICE -> bandName(band);
			case SORT -> sortName(sort);
		};
	}

	private Component sortName(PhoneFilter.Sort s) {
		// The sort's constant name, lower-cased, completes the translation key.
		return t("sort." + s.name().toLowerCase(Locale.ROOT));
	}

	/** Band 0 is "any"; bands 1..n mirror {@link PhoneFilter#bands()}. */
	private Component bandName(int b) {
		// Band 1 is "under bounds[0]", band b from 2 to the bounds count is between bounds[b - 2]
		// and bounds[b - 1], and any higher band is "over" the last bound. With three bounds, band
		// 3 spans bounds[1] to bounds[2] and band 4 is over bounds[2].
		if (b <= 0) return t("filter.price.any");
		long[] bounds = PhoneFilter.BOUNDS;
		if (b == 1) return t("filter.price.under", MoneyAPI.format(bounds[0]));
		if (b > bounds.length) return t("filter.price.over", MoneyAPI.format(bounds[bounds.length - 1]));
		return t("filter.price.between", MoneyAPI.format(bounds[b - 2]), MoneyAPI.format(bounds[b - 1]));
	}

	private void openPicker(Picker k) {
		// Opening a dropdown always starts at its first row and takes focus from the search box.
		picker = k;
		pickerScroll = 0;
		pickerSince = Util.getMillis();
		search.setFocused(false);
	}

	/**
	 * One dropdown row; active marks the current value and action applies the choice.
	 */
	private record Choice(Component label, boolean active, Runnable action) {}

	private List<Choice> choices(Picker k) {
		// Group and trait lists start with an "All" row that resets the filter to null; each value
		// row captures its own string for its action.
		List<Choice> out = new ArrayList<>();
		switch (k) {
			case GROUP -> {
				out.add(new Choice(t("all"), group == null, () -> group = null));
				for (String v : PhoneFilter.values(entries, tab, PhoneFilter::group))
					out.add(new Choice(Component.literal(v), v.equals(group), () -> group = v));
			}
			case TRAIT -> {
				out.add(new Choice(t("all"), trait == null, () -> trait = null));
				for (String v : PhoneFilter.values(entries, tab, PhoneFilter::trait))
					out.add(new Choice(Component.literal(v), v.equals(trait), () -> trait = v));
			}
			case PRICE -> {
				// Price offers every band from 0 ("any") up to PhoneFilter.bands() inclusive.
				for (int b = 0; b <= PhoneFilter.bands(); b++) {
					int bb = b;
					out.add(new Choice(bandName(b), band == b, () -> band = bb));
				}
			}
			case SORT -> {
				for (PhoneFilter.Sort s : PhoneFilter.Sort.values())
					out.add(new Choice(sortName(s), s == sort, () -> sort = s));
			}
		}
		return out;
	}

	/**
	 * Rows are 22 pixels; past ten choices the dropdown scrolls.
	 */
	private static final int PICK_ROW = 22;
	private static final int PICK_ROWS = 10;

	/** Modal dropdown with a filter's choices, scrolling past {@link #PICK_ROWS} rows. */
	private void drawPicker(GuiGraphics g, long now) {
		// The dropdown is modal: it dims the whole frame and is drawn at z 400, above the page.
		Picker k = picker;
		PhonePayloads.Provider p = tab < providers.size() ? providers.get(tab) : null;
		List<Choice> list = choices(k);
		int shown = Math.min(PICK_ROWS, list.size());
		// The first row is clamped so the last row can fill the bottom: 14 choices with 10 shown
		// allow values 0 to 4.
		pickerScroll = Mth.clamp(pickerScroll, 0, Math.max(0, list.size() - shown));

		float f = Ui.ease(now, pickerSince, 160);
		g.pose().pushPose();
		g.pose().translate(0, 0, 400);
		g.fill(sx0, sy0, sx1, sy1, Ui.alpha(0xFF000000, 0.45f * f));

		int w = Math.min(320, (sx1 - sx0) - 40);
		int h = 14 + 28 + shown * PICK_ROW + 16;
		int x0 = (sx0 + sx1) / 2 - w / 2;
		int y0 = (sy0 + sy1) / 2 - h / 2 + Math.round((1f - f) * 16f);
		int x1 = x0 + w, y1 = y0 + h;
		Ui.shadow(g, x0, y0, x1, y1, 12);
		Ui.box(g, x0, y0, x1, y1, 12, Ui.CARD);
		g.drawString(font, Ui.fit(font, pickerLabel(k, p).copy().withStyle(ChatFormatting.BOLD), w - 32),
				x0 + 16, y0 + 16, Ui.TEXT, false);

		// hits is cleared so the page cannot be clicked; the frame-wide rectangle closes the
		// dropdown and the panel rectangle swallows clicks on its blank parts. Rows are added
		// later and so are tested first.
		hits.clear();
		hits.add(new Hit(sx0, sy0, sx1, sy1, false, () -> picker = null));
		hits.add(new Hit(x0, y0, x1, y1, false, () -> {}));

		int y = y0 + 16 + 18 + 8;
		// The scroll track appears only when choices outnumber visible rows, and the rows narrow
		// to make space for it.
		boolean bar = list.size() > shown;
		int rx1 = bar ? x1 - 22 : x1 - 12;
		for (int i = pickerScroll; i < pickerScroll + shown; i++) {
			Choice c = list.get(i);
			boolean hov = Ui.over(dmx, dmy, x0 + 12, y, rx1, y + PICK_ROW);
			if (c.active() || hov) Ui.box(g, x0 + 12, y, rx1, y + PICK_ROW, 5, c.active() ? Ui.BRAND_LIGHT : Ui.PAGE);
			g.drawString(font, Ui.fit(font, c.label(), (rx1 - x0) - 36), x0 + 20, y + 7,
					c.active() ? Ui.BRAND_DARK : Ui.TEXT, false);
			// A choice applies, closes the dropdown and returns the list to the top, since the
			// filtered offers change.
			hits.add(new Hit(x0 + 12, y, rx1, y + PICK_ROW, false, () -> {
				c.action().run();
				picker = null;
				homeScroll = scrollTarget = 0;
			}));
			y += PICK_ROW;
		}
		if (bar) {
			int ty0 = y0 + 16 + 18 + 8, th = PICK_ROWS * PICK_ROW;
			// The knob is proportional to the visible share, at least 16: a 220-pixel track with
			// 10 of 14 shown gives 157, moved over the remaining 63 pixels by pickerScroll / 4.
			int knob = Math.max(16, th * shown / list.size());
			int ky = ty0 + Math.round((th - knob) * (pickerScroll / (float) (list.size() - shown)));
			Ui.box(g, x1 - 16, ty0, x1 - 10, ty0 + th, 3, Ui.LINE_COLOR);
			Ui.box(g, x1 - 16, ky, x1 - 10, ky + knob, 3, Ui.FAINT);
		}
		g.pose().popPose();
	}

	/** Opens a filter dropdown on the shopping page, or closes it for null. */
	public void showPicker(String name) {
		// A non-null name must be a Picker constant name, or valueOf throws
		// IllegalArgumentException; opening also moves to HOME.
		if (name == null) picker = null;
		else {
			go(Page.HOME);
			openPicker(Picker.valueOf(name));
		}
	}

	private int drawEmpty(GuiGraphics g, int x0, int y, int x1, int icon, Component text) {
		// A round icon badge, then up to three centred lines at most 360 pixels wide; returns the
		// y below them.
		int cx = (x0 + x1) / 2;
		y += 30;
		Ui.box(g, cx - 28, y, cx + 28, y + 56, 28, Ui.LINE_COLOR);
		Ui.icon(g, icon, cx - 14, y + 14, 28, Ui.FAINT);
		y += 66;
		for (FormattedCharSequence l : Ui.wrap(font, text, Math.min(360, x1 - x0), 3)) {
			g.drawString(font, l, cx - font.width(l) / 2, y, Ui.MUTED, false);
			y += 10;
		}
		return y + 14;
	}

	private int drawCards(GuiGraphics g, List<PhonePayloads.Entry> list, int x0, int y, int x1, long now) {
		// Columns are as many as fit at CARD_MIN_W: 640 pixels gives (640 + 12) / (192 + 12) = 3
		// columns, each (640 - 24) / 3 = 205 wide. Returns the bottom of the last row without a
		// trailing gap.
		int innerW = x1 - x0;
		int cols = Math.max(1, (innerW + GAP) / (CARD_MIN_W + GAP));
		int cardW = (innerW - GAP * (cols - 1)) / cols;

		for (int i = 0; i < list.size(); i++) {
			int cx = x0 + (i % cols) * (cardW + GAP);
			int cy = y + (i / cols) * (CARD_H + GAP);
			drawCard(g, list.get(i), cx, cy, cardW);
		}
		int rows = (list.size() + cols - 1) / cols;
		return y + rows * (CARD_H + GAP) - GAP;
	}

	private void drawCard(GuiGraphics g, PhonePayloads.Entry e, int x, int y, int w) {
		// The whole card opens the detail page; the star and buy button are registered after it,
		// so a click on them is tested first and does not open the card.
		int x1 = x + w, y1 = y + CARD_H;
		boolean hov = hover(x, y, x1, y1, true);
		// A shadow marks the hovered card.
		if (hov) Ui.shadow(g, x, y, x1, y1, 8);
		Ui.framed(g, x, y, x1, y1, 8, Ui.CARD, hov ? Ui.BRAND_LIGHT : Ui.LINE_COLOR);
		hit(x, y, x1, y1, true, () -> open(e));

		// Image block.
		int ix0 = x + 8, iy0 = y + 8, ix1 = x1 - 8, iy1 = iy0 + CARD_IMG;
		Ui.box(g, ix0, iy0, ix1, iy1, 6, Ui.PAGE);
		int size = CARD_IMG - 8;
		drawItem(g, e.stack(), (ix0 + ix1) / 2 - size / 2, iy0 + (CARD_IMG - size) / 2, size / 16f);

		// Stock badge and watch toggle.
		boolean soldOut = e.remaining() <= 0;
		if (soldOut) {
			pill(g, ix0 + 6, iy0 + 6, t("sold_out"), Ui.DANGER_LIGHT, Ui.DANGER);
		} else if (e.remaining() != PhoneAPI.Offer.UNLIMITED) {
			pill(g, ix0 + 6, iy0 + 6, t("left", e.remaining()), Ui.CARD, Ui.MUTED);
		}
		boolean on = WATCH.contains(watchKey(e));
		boolean hs = hover(ix1 - 24, iy0 + 4, ix1 - 2, iy0 + 26, true);
		if (hs) Ui.box(g, ix1 - 24, iy0 + 4, ix1 - 2, iy0 + 26, 11, Ui.CARD);
		Ui.icon(g, on ? Ui.I_STAR_FILLED : Ui.I_STAR, ix1 - 20, iy0 + 8, 14, on ? Ui.GOLD : hs ? Ui.TEXT : Ui.FAINT);
		hit(ix1 - 24, iy0 + 4, ix1 - 2, iy0 + 26, true, () -> toggleWatch(e));

		// Text block, clamped to fixed heights so a long name cannot push the card out of shape.
		int tx = x + 10, tw = w - 20;
		int ty = iy1 + 8;
		List<FormattedCharSequence> lines = Ui.wrap(font, e.title(), tw, 2);
		for (FormattedCharSequence l : lines) {
			g.drawString(font, l, tx, ty, Ui.TEXT, false);
			ty += 11;
		}
		// The subtitle sits at a fixed offset below the two title lines, so subtitles and prices
		// line up across cards whatever the title length.
		ty = iy1 + 8 + 11 * 2;
		g.drawString(font, Ui.fit(font, e.subtitle(), tw), tx, ty, Ui.MUTED, false);

		// Buy row. The button width follows its labels, so a translation cannot clip it.
		int by0 = y1 - 8 - 22;
		Component buyLabel = t("buy");
		// The button is sized to the wider of its two labels, so sold-out cards keep the same
		// layout.
		int bw = Math.max(font.width(buyLabel), font.width(t("sold_out"))) + 26;
		int bx0 = x1 - 10 - bw;
		Component price = money(e.price()).copy().withStyle(ChatFormatting.BOLD);
		int pw = font.width(price);
		// The price is drawn double size when twice its width fits before the button, otherwise
		// normal size and cut to fit.
		if (pw * 2 <= (bx0 - 8) - tx) {
			Ui.text2(g, font, price.getVisualOrderText(), tx, by0 + 3, Ui.TEXT);
		} else {
			g.drawString(font, Ui.fit(font, price, (bx0 - 8) - tx), tx, by0 + 7, Ui.TEXT, false);
		}
		if (soldOut) {
			Ui.button(g, font, bx0, by0, x1 - 10, by0 + 22, t("sold_out"), Ui.LINE_COLOR, Ui.MUTED);
		} else {
			boolean hb = hover(bx0, by0, x1 - 10, by0 + 22, true);
			Ui.button(g, font, bx0, by0, x1 - 10, by0 + 22, buyLabel, hb ? Ui.BRAND_HOVER : Ui.BRAND, Ui.ON_BRAND);
			// Buy opens the detail page first, then the confirmation sheet, because askBuy works
			// on the detail entry.
			hit(bx0, by0, x1 - 10, by0 + 22, true, () -> { open(e); askBuy(); });
		}
	}

	private void pill(GuiGraphics g, int x, int y, Component text, int fill, int color) {
		int w = font.width(text) + 12;
		Ui.box(g, x, y, x + w, y + 16, 8, fill);
		g.drawString(font, text, x + 6, y + 4, color, false);
	}

	private void drawItem(GuiGraphics g, ItemStack stack, int x, int y, float scale) {
		// Items render at 16 pixels, so scale is the target size over 16: a 96-pixel image uses 6.
		// Empty stacks draw nothing.
		if (stack.isEmpty()) return;
		g.pose().pushPose();
		g.pose().translate(x, y, 0f);
		g.pose().scale(scale, scale, 1f);
		g.renderItem(stack, 0, 0);
		g.pose().popPose();
	}

	private int drawDetail(GuiGraphics g, int ox, int y, long now) {
		// Without an entry the page only shows the "gone" message.
		PhonePayloads.Entry e = detail;
		int x0 = mainX0 + PAD + ox;
		int x1 = mainX1 - PAD - 8 + ox;
		y += PAD;

		if (e == null) return drawEmpty(g, x0, y, x1, Ui.I_INFO, t("gone"));

		Component back = t("back");
		boolean hb = hover(x0, y, x0 + 20 + font.width(back), y + 16, true);
		Ui.icon(g, Ui.I_BACK, x0, y + 1, 14, hb ? Ui.BRAND_DARK : Ui.BRAND);
		g.drawString(font, back, x0 + 18, y + 4, hb ? Ui.BRAND_DARK : Ui.BRAND, false);
		hit(x0, y, x0 + 20 + font.width(back), y + 16, true, () -> go(Page.HOME));
		y += 24;

		int innerW = x1 - x0;
		// The image square takes 42% of the width, kept between 160 and 380 pixels; the text
		// column fills the rest after a 24-pixel gutter.
		int lw = Mth.clamp(Math.round(innerW * 0.42f), 160, 380);
		Ui.framed(g, x0, y, x0 + lw, y + lw, 10, Ui.CARD, Ui.LINE_COLOR);
		Ui.box(g, x0 + 10, y + 10, x0 + lw - 10, y + lw - 10, 8, Ui.PAGE);
		int size = lw - 56;
		drawItem(g, e.stack(), x0 + lw / 2 - size / 2, y + lw / 2 - size / 2, size / 16f);
		boolean on = WATCH.contains(watchKey(e));
		Ui.icon(g, on ? Ui.I_STAR_FILLED : Ui.I_STAR, x0 + lw - 34, y + 16, 18, on ? Ui.GOLD : Ui.FAINT);
		hit(x0 + lw - 40, y + 10, x0 + lw - 10, y + 40, true, () -> toggleWatch(e));

		int rx0 = x0 + lw + 24;
		int rw = x1 - rx0;
		int ry = y;
		// The title is drawn double size, so it wraps at half the column width, at most two lines.
		for (FormattedCharSequence l : Ui.wrap(font, e.title().copy().withStyle(ChatFormatting.BOLD), rw / 2, 2)) {
			Ui.text2(g, font, l, rx0, ry, Ui.TEXT);
			ry += 20;
		}
		ry += 2;
		if (!e.subtitle().getString().isEmpty()) {
			for (FormattedCharSequence l : Ui.wrap(font, e.subtitle(), rw, 2)) {
				g.drawString(font, l, rx0, ry, Ui.MUTED, false);
				ry += 10;
			}
			ry += 4;
		}

		// Category chip next to the shop credit.
		int cx = rx0;
		if (!e.category().getString().isEmpty()) {
			int cw = font.width(e.category()) + 14;
			Ui.framed(g, cx, ry, cx + cw, ry + 16, 8, Ui.BRAND_FAINT, Ui.BRAND_LIGHT);
			g.drawString(font, e.category(), cx + 7, ry + 4, Ui.BRAND_DARK, false);
			cx += cw + 8;
		}
		// The category chip, if any, moves the seller credit to its right; the credit is cut to
		// the remaining width.
		g.drawString(font, Ui.fit(font, t("seller_by", providers.get(e.provider()).name()), x1 - cx),
				cx, ry + 4, Ui.MUTED, false);
		ry += 26;
		g.fill(rx0, ry, x1, ry + 1, Ui.LINE_COLOR);
		ry += 10;

		// Price and stock.
		Component price = money(e.price()).copy().withStyle(ChatFormatting.BOLD);
		// Double-size price when it fits twice in the column, otherwise normal size cut to fit.
		if (font.width(price) * 2 <= rw) Ui.text2(g, font, price.getVisualOrderText(), rx0, ry, Ui.TEXT);
		else g.drawString(font, Ui.fit(font, price, rw), rx0, ry + 4, Ui.TEXT, false);
		ry += 22;
		// Stock pill: sold out, a count left, or unlimited.
		boolean soldOut = e.remaining() <= 0;
		if (soldOut) pill(g, rx0, ry, t("sold_out"), Ui.DANGER_LIGHT, Ui.DANGER);
		else if (e.remaining() != PhoneAPI.Offer.UNLIMITED) pill(g, rx0, ry, t("left", e.remaining()), Ui.BRAND_FAINT, Ui.BRAND_DARK);
		else pill(g, rx0, ry, t("row.unlimited"), Ui.SUCCESS_LIGHT, Ui.SUCCESS);
		ry += 24;

		// Balance readout.
		ry = drawBalance(g, rx0, ry, x1, e.price()) + 8;
		int bw = Math.min(rw, 260);
		if (soldOut) {
			Ui.button(g, font, rx0, ry, rx0 + bw, ry + 30, t("sold_out"), Ui.LINE_COLOR, Ui.MUTED);
		} else {
			boolean hy = hover(rx0, ry, rx0 + bw, ry + 30, true);
			bigButton(g, rx0, ry, rx0 + bw, ry + 30, t("buy_now"), hy ? Ui.BRAND_HOVER : Ui.BRAND, Ui.ON_BRAND);
			hit(rx0, ry, rx0 + bw, ry + 30, true, this::askBuy);
		}
		ry += 36;
		Component wl = t(on ? "watch.remove" : "watch.add");
		boolean hw = hover(rx0, ry, rx0 + bw, ry + 24, true);
		Ui.framed(g, rx0, ry, rx0 + bw, ry + 24, 8, hw ? Ui.BRAND_FAINT : Ui.CARD, Ui.BRAND_LIGHT);
		Ui.icon(g, on ? Ui.I_STAR_FILLED : Ui.I_STAR, rx0 + 10, ry + 5, 14, on ? Ui.GOLD : Ui.BRAND_DARK);
		g.drawString(font, Ui.fit(font, wl, bw - 36), rx0 + 30, ry + 8, Ui.BRAND_DARK, false);
		hit(rx0, ry, rx0 + bw, ry + 24, true, () -> toggleWatch(e));
		ry += 24;
		// The facts panel starts below the taller of the image and the right column.
		y = Math.max(y + lw, ry) + GAP + 4;

		// Facts and description, as framed panels.
		List<Component[]> rows = new ArrayList<>();
		// The category row is only listed when the offer has a category.
		if (!e.category().getString().isEmpty()) rows.add(new Component[] { t("row.category"), e.category() });
		rows.add(new Component[] { t("row.seller"), providers.get(e.provider()).name() });
		rows.add(new Component[] { t("row.stock"),
				e.remaining() == PhoneAPI.Offer.UNLIMITED ? t("row.unlimited") : Component.literal(String.valueOf(Math.max(0, e.remaining()))) });

		// Heading space plus 14 pixels per row; values start after the widest label, so they line
		// up.
		int rh = 14 + 16 + rows.size() * 14 + 8;
		Ui.framed(g, x0, y, x1, y + rh, 10, Ui.CARD, Ui.LINE_COLOR);
		g.drawString(font, t("details").copy().withStyle(ChatFormatting.BOLD), x0 + 14, y + 12, Ui.BRAND_DARK, false);
		int labelW = 0;
		for (Component[] r : rows) labelW = Math.max(labelW, font.width(r[0]));
		int rowY = y + 30;
		for (Component[] r : rows) {
			g.drawString(font, r[0], x0 + 14, rowY, Ui.MUTED, false);
			g.drawString(font, Ui.fit(font, r[1], (x1 - x0) - labelW - 40), x0 + 14 + labelW + 16, rowY, Ui.TEXT, false);
			rowY += 14;
		}
		y += rh + GAP;

		// The description is measured first with null graphics to get its height, then the frame
		// is drawn, then the text again on top of it.
		if (!e.details().isEmpty()) {
			int ty = drawDetails(e, x0, y, x1, null);
			Ui.framed(g, x0, y, x1, ty, 10, Ui.CARD, Ui.LINE_COLOR);
			drawDetails(e, x0, y, x1, g);
			y = ty + GAP;
		}

		return y;
	}

	/** Renders (or measures, when {@code g} is null) a description with bold section headings. */
	private int drawDetails(PhonePayloads.Entry e, int x0, int y, int x1, GuiGraphics g) {
		// Measures or draws: every draw is skipped when g is null, but y advances the same way, so
		// both passes return the same height. Empty lines are skipped; bold lines are 13-pixel
		// headings with 6 pixels above all but the first; other lines wrap at 10 pixels each plus
		// 4 after.
		int tx = x0 + 14, tw = (x1 - x0) - 28;
		int ty = y + 12;
		if (g != null) g.drawString(font, t("description").copy().withStyle(ChatFormatting.BOLD),
				tx, ty, Ui.BRAND_DARK, false);
		ty += 18;
		boolean first = true;
		for (Component c : e.details()) {
			String s = c.getString();
			if (s.isEmpty()) continue;
			// Bold lines are section headings.
			if (c.getStyle().isBold()) {
				ty += first ? 0 : 6;
				if (g != null) g.drawString(font, Ui.fit(font, Component.literal(s).withStyle(ChatFormatting.BOLD), tw), tx, ty, Ui.TEXT, false);
				ty += 13;
			} else {
				for (FormattedCharSequence l : font.split(Component.literal(s), tw)) {
					if (g != null) g.drawString(font, l, tx, ty, Ui.TEXT, false);
					ty += 10;
				}
				ty += 4;
			}
			first = false;
		}
		return ty + 8;
	}

	private int drawBalance(GuiGraphics g, int x0, int y, int x1, long price) {
		// Green when the balance covers the price, showing the balance after payment; red
		// otherwise, showing the shortfall.
		boolean enough = balance >= price;
		int color = enough ? Ui.SUCCESS : Ui.DANGER;
		Ui.box(g, x0, y, x1, y + 34, 8, enough ? Ui.SUCCESS_LIGHT : Ui.DANGER_LIGHT);
		Ui.icon(g, Ui.I_BAG, x0 + 10, y + 10, 14, color);
		g.drawString(font, Ui.fit(font, t("balance", MoneyAPI.format(balance)), (x1 - x0) - 40), x0 + 32, y + 8, color, false);
		Component second = enough
				? t("after", MoneyAPI.format(balance - price))
				: t("short", MoneyAPI.format(price - balance));
		g.drawString(font, Ui.fit(font, second, (x1 - x0) - 40), x0 + 32, y + 19, color, false);
		return y + 34;
	}

	private void bigButton(GuiGraphics g, int x0, int y0, int x1, int y1, Component label, int fill, int color) {
		// Double-size text of width w spans 2w, so starting at the centre minus w centres it; if
		// twice the width does not fit inside 16 pixels of margin, normal size is used.
		Ui.box(g, x0, y0, x1, y1, 10, fill);
		// Double-size bold label when it fits, otherwise normal size.
		Component bold = label.copy().withStyle(ChatFormatting.BOLD);
		int w = font.width(bold);
		if (w * 2 <= (x1 - x0) - 16) {
			Ui.text2(g, font, bold.getVisualOrderText(), (x0 + x1) / 2 - w, y0 + (y1 - y0) / 2 - 7, color);
		} else {
			Ui.centered(g, font, bold, x0, x1, y0 + (y1 - y0 - 8) / 2 + 1, color);
		}
	}

	// Actions.

	private void open(PhonePayloads.Entry e) {
		// Any entry, including one from the watch list, opens the detail page through here.
		detail = e;
		go(Page.DETAIL);
	}

	private void toggleWatch(PhonePayloads.Entry e) {
		// remove returns false when the key was absent, in which case it is added, so one call
		// toggles.
		String key = watchKey(e);
		if (!WATCH.remove(key)) WATCH.add(key);
	}

	private void askBuy() {
		// No sheet without a detail entry, for sold-out stock or when it is already open; opening
		// it takes focus from every widget so typing cannot reach the search box.
		if (detail == null || detail.remaining() <= 0 || sheet) return;
		sheet = true;
		sheetSince = Util.getMillis();
		search.setFocused(false);
		setFocused(null);
	}

	private void drawSheet(GuiGraphics g, long now) {
		// If the detail entry vanished, the sheet closes itself instead of drawing.
		PhonePayloads.Entry e = detail;
		if (e == null) {
			sheet = false;
			return;
		}
		float f = Ui.ease(now, sheetSince, 200);
		g.pose().pushPose();
		g.pose().translate(0, 0, 400);
		g.fill(sx0, sy0, sx1, sy1, Ui.alpha(0xFF000000, 0.45f * f));

		int w = Math.min(460, (sx1 - sx0) - 40);
		List<FormattedCharSequence> text = Ui.wrap(font, t("confirm.text", MoneyAPI.format(e.price()), e.title()), w - 32, 4);
		// Height sums the title, the 56-pixel summary tile, up to four wrapped lines, the balance
		// line and the buttons.
		int h = 16 + 32 + 68 + text.size() * 10 + 10 + 12 + 12 + 30 + 16;
		int x0 = (sx0 + sx1) / 2 - w / 2;
		// The panel rises 20 pixels into place as the ease value grows.
		int y0 = (sy0 + sy1) / 2 - h / 2 + Math.round((1f - f) * 20f);
		int x1 = x0 + w, y1 = y0 + h;

		Ui.shadow(g, x0, y0, x1, y1, 12);
		Ui.box(g, x0, y0, x1, y1, 12, Ui.CARD);
		int y = y0 + 16;
		Ui.text2(g, font, t("confirm.title").copy().withStyle(ChatFormatting.BOLD).getVisualOrderText(),
				x0 + 16, y, Ui.TEXT);
		y += 16 + 16;

		// Summary tile.
		Ui.box(g, x0 + 16, y, x1 - 16, y + 56, 8, Ui.PAGE);
		drawItem(g, e.stack(), x0 + 24, y + 4, 3f);
		g.drawString(font, Ui.fit(font, e.title(), w - 100), x0 + 80, y + 12, Ui.TEXT, false);
		Component price = money(e.price()).copy().withStyle(ChatFormatting.BOLD);
		if (font.width(price) * 2 <= w - 100) Ui.text2(g, font, price.getVisualOrderText(), x0 + 80, y + 26, Ui.TEXT);
		else g.drawString(font, Ui.fit(font, price, w - 100), x0 + 80, y + 30, Ui.TEXT, false);
		y += 56 + 12;
		for (FormattedCharSequence l : text) {
			g.drawString(font, l, x0 + 16, y, Ui.MUTED, false);
			y += 10;
		}
		y += 10;

		// Balance after payment, or the shortfall.
		boolean enough = balance >= e.price();
		Component bal = enough
				? t("after", MoneyAPI.format(balance - e.price()))
				: t("short", MoneyAPI.format(e.price() - balance));
		Ui.icon(g, Ui.I_BAG, x0 + 16, y - 3, 14, enough ? Ui.SUCCESS : Ui.DANGER);
		g.drawString(font, Ui.fit(font, bal, w - 54), x0 + 36, y, enough ? Ui.SUCCESS : Ui.DANGER, false);
		y += 24;

		int bw = (w - 16 * 2 - 12) / 2;
		int nx0 = x0 + 16;
		int yx0 = nx0 + bw + 12;
		// While a purchase is in flight neither button shows hover.
		boolean hn = !processing && Ui.over(dmx, dmy, nx0, y, nx0 + bw, y + 30);
		boolean hy = !processing && Ui.over(dmx, dmy, yx0, y, yx0 + bw, y + 30);
		Ui.framed(g, nx0, y, nx0 + bw, y + 30, 10, hn ? Ui.PAGE : Ui.CARD, Ui.LINE_COLOR);
		Ui.centered(g, font, t("confirm.no"), nx0, nx0 + bw, y + 11, Ui.TEXT);
		if (processing) {
			bigButton(g, yx0, y, yx0 + bw, y + 30, t("processing"), Ui.LINE_COLOR, Ui.MUTED);
		} else {
			bigButton(g, yx0, y, yx0 + bw, y + 30, t("confirm.yes"), hy ? Ui.BRAND_HOVER : Ui.BRAND, Ui.ON_BRAND);
		}

		// hits is cleared so only the sheet reacts: clicking the backdrop or "no" closes it unless
		// processing, the panel swallows clicks, and "yes" is registered last so it is tested
		// first.
		hits.clear();
		hits.add(new Hit(sx0, sy0, sx1, sy1, false, () -> { if (!processing) sheet = false; }));
		hits.add(new Hit(x0, y0, x1, y1, false, () -> {}));
		hits.add(new Hit(nx0, y, nx0 + bw, y + 30, false, () -> { if (!processing) sheet = false; }));
		hits.add(new Hit(yx0, y, yx0 + bw, y + 30, false, this::confirmPurchase));
		g.pose().popPose();
	}

	/** Name and price of the item last listed or withdrawn, for the result banner. */
	private Component lastName = Component.empty();
	/**
	 * Captured when a request is sent, since the banner shows after the next snapshot, when the
	 * listing or item may be gone.
	 */
	private long lastPrice;

	/** When the listing editor opens, it pre-fills the asking price at the market level. */
	private void startListing(PhonePayloads.Sellable s) {
		// The asking price starts at the market value, at least 1; widgets are re-themed so the
		// price hint shows this item's market value.
		listing = s;
		setPrice(Math.max(1, s.market()));
		themeWidgets();
		go(Page.LIST);
	}

	private void setPrice(long cents) {
		// listPrice is set directly as well, so it holds the value even if the responder does not
		// run.
		priceBox.setValue(decimal(cents));
		listPrice = cents;
	}

	private boolean priceOk() {
		// Valid asking prices run from 1 to the rule's maximum for this item's market value; with
		// no listing nothing is valid.
		return listing != null && listPrice >= 1 && listPrice <= rule.maxPrice(listing.market());
	}

	private void withdraw(PhonePayloads.Listed l) {
		// Only one list or withdraw request at a time; the next snapshot releases the lock.
		if (listProcessing) return;
		listProcessing = true;
		lastName = l.stack().getHoverName();
		lastPrice = l.price();
		PacketDistributor.sendToServer(new PhonePayloads.WithdrawPayload(l.id()));
	}

	/** Whole percent string, for chances and fees. */
	private static Component percent(double value) {
		// Rounds a fraction to whole percent: 0.10 gives "10" and 0.055 gives "6".
		return Component.literal(Long.toString(Math.round(value * 100)));
	}

	private int chancePill(GuiGraphics g, int x, int y, double chance) {
		// Likely is green, possible amber, and any other label red; returns the pill width so the
		// caller can place text after it.
		SellChance.Label label = SellChance.label(chance);
		int fill = switch (label) {
			case LIKELY -> Ui.SUCCESS_LIGHT;
			case POSSIBLE -> Ui.WARN_LIGHT;
			default -> Ui.DANGER_LIGHT;
		};
		int color = switch (label) {
			case LIKELY -> Ui.SUCCESS;
			case POSSIBLE -> Ui.WARN;
			default -> Ui.DANGER;
		};
		Component text = Component.empty()
				.append(t("chance." + label.name().toLowerCase(Locale.ROOT)))
				.append(" · ").append(t("sell.per_day", percent(chance)));
		pill(g, x, y, text, fill, color);
		return font.width(text) + 12;
	}

	private int sectionHeading(GuiGraphics g, int x0, int y, int x1, Component title, Component right) {
		// Bold title with an optional right-aligned note and a rule beneath; takes 26 pixels.
		g.drawString(font, title.copy().withStyle(ChatFormatting.BOLD), x0, y + 6, Ui.TEXT, false);
		if (right != null) g.drawString(font, right, x1 - font.width(right), y + 6, Ui.MUTED, false);
		g.fill(x0, y + 18, x1, y + 19, Ui.LINE_COLOR);
		return y + 26;
	}

	private int drawBanner(GuiGraphics g, int x0, int y, int x1, long now) {
		// The stored ordinal is clamped into the Result range before lookup; only LISTED and
		// WITHDRAWN count as success.
		PhoneMarket.Result r = PhoneMarket.Result.values()[Mth.clamp(
				sellResult, 0, PhoneMarket.Result.values().length - 1)];
		boolean ok = r == PhoneMarket.Result.LISTED || r == PhoneMarket.Result.WITHDRAWN;
		Component text = switch (r) {
			case LISTED -> t("listed", lastName, money(lastPrice));
			case WITHDRAWN -> t("withdrawn", lastName);
			case NO_SLOTS -> t("no_slots");
			case BAD_PRICE -> t("bad_price");
			case NOT_SELLABLE -> t("not_sellable");
			case INVENTORY_FULL -> t("withdraw_full");
			case DISABLED -> t("sell.off");
			default -> t("gone");
		};
		List<FormattedCharSequence> lines = Ui.wrap(font, text, (x1 - x0) - 60, 3);
		// At least 34 pixels, growing with up to three wrapped lines.
		int h = Math.max(34, 12 + lines.size() * 10 + 10);
		// Fill, border, icon and text fade in together from sellResultSince.
		float f = Ui.ease(now, sellResultSince, 250);
		int color = ok ? Ui.SUCCESS : Ui.DANGER;

		Ui.framed(g, x0, y, x1, y + h, 8,
				Ui.alpha(ok ? Ui.SUCCESS_LIGHT : Ui.DANGER_LIGHT, f),
				Ui.alpha(color, f));
		Ui.icon(g, ok ? Ui.I_CHECK : Ui.I_CLOSE, x0 + 10, y + (h - 16) / 2, 16, Ui.alpha(color, f));
		int ty = y + (h - lines.size() * 10) / 2 + 1;
		for (FormattedCharSequence l : lines) {
			g.drawString(font, l, x0 + 34, ty, Ui.alpha(color, f), false);
			ty += 10;
		}
		boolean hc = hover(x1 - 24, y, x1, y + h, true);
		Ui.icon(g, Ui.I_CLOSE, x1 - 20, y + (h - 12) / 2, 12, hc ? Ui.TEXT : Ui.MUTED);
		// The close target spans the banner's right 24 pixels; it only clears sellResult.
		hit(x1 - 24, y, x1, y + h, true, () -> sellResult = -1);
		return y + h + GAP;
	}

	/**
	 * The selling page: the player's own shop. Listings across the top, the
	 * inventory to draw from below, and the recent sales at the bottom.
	 */
	private int drawSell(GuiGraphics g, int ox, int y, long now) {
		// Sections in order: banner, listings, inventory, sales history, and a note on fees.
		int x0 = mainX0 + PAD + ox;
		int x1 = mainX1 - PAD - 8 + ox;
		y += PAD;

		// The slot counter is shown only when selling is enabled.
		y = drawTitle(g, x0, y, x1, t("sell.title"),
				rule.slots() > 0 ? t("sell.slots", listed.size(), rule.slots()) : null);

		if (sellResult >= 0) y = drawBanner(g, x0, y, x1, now);

		// Zero slots means selling is off, and the page shows only that message.
		if (rule.slots() <= 0) {
			return drawEmpty(g, x0, y, x1, Ui.I_TAG, t("sell.off"));
		}

		int w = x1 - x0;

		// Your shop.
		if (listed.isEmpty()) {
			Ui.framed(g, x0, y, x1, y + 40, 8, Ui.CARD, Ui.LINE_COLOR);
			Ui.icon(g, Ui.I_TAG, x0 + 12, y + 12, 16, Ui.FAINT);
			int ty = y + 10;
			for (FormattedCharSequence l : Ui.wrap(font, t("sell.empty"), w - 50, 2)) {
				g.drawString(font, l, x0 + 36, ty, Ui.MUTED, false);
				ty += 10;
			}
			y += 40 + GAP;
		}
		for (PhonePayloads.Listed l : listed) {
			// Each listing row is 72 pixels: image, name, asking price, chance pill with listing
			// date, and a withdraw button centred on the right.
			int h = 72;
			Ui.framed(g, x0, y, x1, y + h, 8, Ui.CARD, Ui.LINE_COLOR);
			Ui.box(g, x0 + 8, y + 8, x0 + 8 + 56, y + 8 + 56, 6, Ui.PAGE);
			drawItem(g, l.stack(), x0 + 12, y + 12, 3f);

			Component wd = t("sell.withdraw");
			int bw = Math.max(80, font.width(wd) + 24);
			int bx0 = x1 - 10 - bw;
			int tx = x0 + 12 + 56 + 8;
			int tw = (bx0 - 10) - tx;
			g.drawString(font, Ui.fit(font, l.stack().getHoverName().copy().withStyle(ChatFormatting.BOLD), tw), tx, y + 10, Ui.TEXT, false);
			Component asking = t("sell.asking", money(l.price()));
			g.drawString(font, Ui.fit(font, asking, tw), tx, y + 24, Ui.BRAND_DARK, false);
			int aw = font.width(asking) + 10;
			// The market value is added after the asking price only when at least 120 pixels
			// remain.
			if (aw + 120 < tw) {
				g.drawString(font, Ui.fit(font, t("sell.market", money(l.market())), tw - aw),
						tx + aw, y + 24, Ui.MUTED, false);
			}
			double chance = rule.chance(l.price(), l.market());
			int pw = chancePill(g, tx, y + 40, chance);
			Component since = t("sell.since", CalendarAPI.formatShort(LocalDate.ofEpochDay(l.listedDay())));
			// The listing date is shown only if it fits after the chance pill.
			if (pw + 10 + font.width(since) < tw) g.drawString(font, since, tx + pw + 10, y + 44, Ui.MUTED, false);

			boolean hb = hover(bx0, y + h / 2 - 11, x1 - 10, y + h / 2 + 11, true);
			Ui.framed(g, bx0, y + h / 2 - 11, x1 - 10, y + h / 2 + 11, 11,
					hb ? Ui.DANGER_LIGHT : Ui.CARD, hb ? Ui.DANGER : Ui.LINE_COLOR);
			Ui.centered(g, font, wd, bx0, x1 - 10, y + h / 2 - 4, hb ? Ui.DANGER : Ui.TEXT);
			hit(bx0, y + h / 2 - 11, x1 - 10, y + h / 2 + 11, true, () -> withdraw(l));
			y += h + 8;
		}
		y += 4;
		y = sectionHeading(g, x0, y, x1, t("sell.inventory"), null);

		// With every slot used, the list buttons are greyed and get no hit, though items stay
		// visible.
		boolean room = listed.size() < rule.slots();
		if (sellable.isEmpty()) {
			for (FormattedCharSequence l : Ui.wrap(font, t("sell.inventory.empty"), w, 3)) {
				g.drawString(font, l, x0, y, Ui.MUTED, false);
				y += 10;
			}
			y += 12;
		}
		for (PhonePayloads.Sellable s : sellable) {
			int h = 56;
			Ui.framed(g, x0, y, x1, y + h, 8, Ui.CARD, Ui.LINE_COLOR);
			Ui.box(g, x0 + 8, y + 8, x0 + 8 + 40, y + 8 + 40, 6, Ui.PAGE);
			drawItem(g, s.stack(), x0 + 12, y + 12, 2f);

			Component lb = t("sell.list");
			int bw = Math.max(72, font.width(lb) + 24);
			int bx0 = x1 - 10 - bw;
			int tw = (bx0 - 10) - (x0 + 12 + 40 + 8);
			g.drawString(font, Ui.fit(font, s.stack().getHoverName().copy().withStyle(ChatFormatting.BOLD), tw),
					x0 + 60, y + 16, Ui.TEXT, false);
			g.drawString(font, Ui.fit(font, t("sell.market", money(s.market())), tw), x0 + 60, y + 32, Ui.MUTED, false);

			boolean hb = room && hover(bx0, y + 17, x1 - 10, y + 39, true);
			Ui.button(g, font, bx0, y + 17, x1 - 10, y + 39, lb,
					!room ? Ui.LINE_COLOR : hb ? Ui.BRAND_HOVER : Ui.BRAND, room ? Ui.ON_BRAND : Ui.MUTED);
			if (room) hit(bx0, y + 17, x1 - 10, y + 39, true, () -> startListing(s));
			y += h + 8;
		}
		y += 4;

		// Sales history.
		y = sectionHeading(g, x0, y, x1, t("sell.history"),
				sold.isEmpty() ? null : Component.literal(Integer.toString(sold.size())));
		if (sold.isEmpty()) {
			g.drawString(font, t("sell.history.empty"), x0, y, Ui.MUTED, false);
			y += 22;
		} else {
			// Rows are 36 pixels, with a separator between them but not after the last.
			int rows = sold.size();
			Ui.framed(g, x0, y, x1, y + rows * 36 + 4, 8, Ui.CARD, Ui.LINE_COLOR);
			int ry = y + 2;
			for (PhonePayloads.Sold s : sold) {
				Ui.box(g, x0 + 6, ry + 4, x0 + 6 + 28, ry + 4 + 28, 4, Ui.PAGE);
				drawItem(g, s.stack(), x0 + 12, ry + 10, 1f);

				Component got = t("sell.got", money(s.net()));
				int gw = font.width(got);
				g.drawString(font, Ui.fit(font, s.stack().getHoverName(), w - 60 - gw), x0 + 44, ry + 8, Ui.TEXT, false);
				g.drawString(font, CalendarAPI.formatShort(LocalDate.ofEpochDay(s.day())), x0 + 44, ry + 20, Ui.MUTED, false);
				g.drawString(font, got, x1 - 10 - gw, ry + 14, Ui.SUCCESS, false);
				ry += 36;
				if (ry < y + rows * 36) g.fill(x0 + 44, ry + 1, x1 - 10, ry + 2, Ui.LINE_COLOR);
			}
			y += rows * 36 + 4 + GAP;
		}

		// How selling works, with the fee.
		List<FormattedCharSequence> how = Ui.wrap(font, t("sell.how", percent(rule.fee())), w - 46, 6);
		int hh = how.size() * 10 + 16;
		Ui.framed(g, x0, y, x1, y + hh, 8, Ui.BRAND_FAINT, Ui.BRAND_LIGHT);
		Ui.icon(g, Ui.I_INFO, x0 + 10, y + 8, 14, Ui.BRAND_DARK);
		int hy = y + 8;
		for (FormattedCharSequence l : how) {
			g.drawString(font, l, x0 + 34, hy, Ui.BRAND_DARK, false);
			hy += 10;
		}
		return y + hh + PAD;
	}

	/** The preset multipliers offered while pricing a listing. */
	private static final double[] PRESETS = { 0.90, 1.00, 1.10, 1.25, 1.50 };
	/**
	 * Paired by index with PRESETS; drawList reads a key for every preset index, so the arrays
	 * must stay the same length.
	 */
	private static final String[] PRESET_KEYS = {
		"list.preset.under", "list.preset.market", "list.preset.plus10", "list.preset.plus25", "list.preset.plus50"
	};

	/** The listing editor: preview, asking price, live chance, and fees. */
	private int drawList(GuiGraphics g, int ox, int y, long now) {
		// Right column: market value, price box, preset chips, chance panel, fees and list button,
		// beside an image sized from 36% of the width, kept between 140 and 300.
		PhonePayloads.Sellable s = listing;
		int x0 = mainX0 + PAD + ox;
		int x1 = mainX1 - PAD - 8 + ox;
		y += PAD;

		Component back = t("back");
		boolean hb = hover(x0, y, x0 + 20 + font.width(back), y + 16, true);
		Ui.icon(g, Ui.I_BACK, x0, y + 1, 14, hb ? Ui.BRAND_DARK : Ui.BRAND);
		g.drawString(font, back, x0 + 18, y + 4, hb ? Ui.BRAND_DARK : Ui.BRAND, false);
		hit(x0, y, x0 + 20 + font.width(back), y + 16, true, () -> go(Page.SELL));
		y += 24;

		// When apply has dropped the listing the page shows "gone" under the back link.
		if (s == null) return drawEmpty(g, x0, y, x1, Ui.I_INFO, t("gone"));

		int innerW = x1 - x0;
		int lw = Mth.clamp(Math.round(innerW * 0.36f), 140, 300);
		Ui.framed(g, x0, y, x0 + lw, y + lw, 10, Ui.CARD, Ui.LINE_COLOR);
		Ui.box(g, x0 + 10, y + 10, x0 + lw - 10, y + lw - 10, 8, Ui.PAGE);
		int size = lw - 56;
		drawItem(g, s.stack(), x0 + lw / 2 - size / 2, y + lw / 2 - size / 2, size / 16f);

		int rx0 = x0 + lw + 24;
		int rw = x1 - rx0;
		int ry = y;

		Ui.text2(g, font, Ui.fit(font, t("list.title").copy().withStyle(ChatFormatting.BOLD), rw / 2),
				rx0, ry, Ui.TEXT);
		ry += 22;
		for (FormattedCharSequence l : Ui.wrap(font, s.stack().getHoverName(), rw, 2)) {
			g.drawString(font, l, rx0, ry, Ui.MUTED, false);
			ry += 10;
		}
		ry += 6;

		g.drawString(font, Ui.fit(font, t("sell.market", money(s.market())), rw), rx0, ry, Ui.TEXT, false);
		ry += 18;

		g.drawString(font, t("list.price"), rx0, ry, Ui.MUTED, false);
		ry += 12;
		boolean focus = priceBox.isFocused();
		boolean ok = priceOk();
		Ui.framed(g, rx0, ry, x1, ry + 28, 8, focus ? Ui.CARD : Ui.PAGE,
				ok ? (focus ? Ui.BRAND : Ui.LINE_COLOR) : Ui.DANGER);
		Ui.icon(g, Ui.I_TAG, rx0 + 9, ry + 7, 14, focus ? Ui.BRAND : Ui.MUTED);
		// The widget is placed each frame inside the drawn field; clicking anywhere on the field
		// focuses it.
		priceBox.setX(rx0 + 30);
		priceBox.setY(ry + 10);
		priceBox.setWidth((x1 - rx0) - 40);
		priceBox.render(g, (int) dmx, (int) dmy, 0f);
		hit(rx0, ry, x1, ry + 28, true, () -> {
			setFocused(priceBox);
			priceBox.setFocused(true);
		});
		ry += 34;

		int px = rx0;
		for (int i = 0; i < PRESETS.length; i++) {
			Component label = t(PRESET_KEYS[i]);
			int pw = font.width(label) + 14;
			// Chips wrap to a new row when the next one would pass the right edge.
			if (px + pw > x1) {
				px = rx0;
				ry += 22;
			}
			// Same rounding as applyPreset, so the chip lights when it matches the price: market
			// 1999 at 1.10 gives 2198.9, rounded to 2199.
			long preset = Math.max(1, Math.round(s.market() * PRESETS[i]));
			boolean on = preset == listPrice;
			boolean hp = hover(px, ry, px + pw, ry + 18, true);
			Ui.framed(g, px, ry, px + pw, ry + 18, 9,
					on ? Ui.BRAND : hp ? Ui.BRAND_FAINT : Ui.CARD,
					on ? Ui.BRAND : hp ? Ui.BRAND_LIGHT : Ui.LINE_COLOR);
			g.drawString(font, label, px + 7, ry + 5, on ? Ui.ON_BRAND : hp ? Ui.BRAND_DARK : Ui.TEXT, false);
			int index = i;
			hit(px, ry, px + pw, ry + 18, true, () -> applyPreset(index));
			px += pw + 6;
		}
		ry += 30;

		// Live sale chance panel.
		double chance = ok ? rule.chance(listPrice, s.market()) : 0.0;
		Ui.framed(g, rx0, ry, x1, ry + 62, 8, Ui.CARD, Ui.LINE_COLOR);
		g.drawString(font, t("list.chance"), rx0 + 10, ry + 8, Ui.MUTED, false);
		int bw = (x1 - rx0) - 20;
		Ui.box(g, rx0 + 10, ry + 22, x1 - 10, ry + 28, 3, Ui.LINE_COLOR);
		if (chance > 0) {
			// The bar keeps a visible minimum width.
			SellChance.Label label = SellChance.label(chance);
			int color = switch (label) {
				case LIKELY -> Ui.SUCCESS;
				case POSSIBLE -> Ui.WARN;
				default -> Ui.DANGER;
			};
			float f = Ui.ease(now, pageSince, 400);
			// The bar grows over 400 ms from the page's opening and is never narrower than 6
			// pixels.
			int bar = Math.max(6, (int) Math.round(bw * chance * f));
			Ui.box(g, rx0 + 10, ry + 22, rx0 + 10 + bar, ry + 28, 3, color);
		}
		if (ok) {
			chancePill(g, rx0 + 10, ry + 36, chance);
			Component vs;
			// Difference from market in whole percent: asking 1250 against 1000 gives 25% over;
			// against 1600 it gives round(21.875) = 22% under.
			if (s.market() > 0 && listPrice != s.market()) {
				if (listPrice > s.market()) {
					double pct = (listPrice - s.market()) * 100.0 / s.market();
					vs = t("list.vs", Component.literal(Math.round(pct) + "%"));
				} else {
					double pct = (s.market() - listPrice) * 100.0 / s.market();
					vs = t("list.vs_under", Component.literal(Math.round(pct) + "%"));
				}
			} else vs = t("list.vs_at");
			g.drawString(font, vs, x1 - 10 - font.width(vs), ry + 40, Ui.MUTED, false);
		} else {
			g.drawString(font, Ui.fit(font, t("bad_price"), bw), rx0 + 10, ry + 40, Ui.DANGER, false);
		}
		ry += 70;

		// Fees.
		long fee = ok ? rule.fee(listPrice) : 0;
		long net = ok ? rule.net(listPrice) : 0;
		g.drawString(font, Ui.fit(font, t("list.fee", money(fee), percent(rule.fee())), rw),
				rx0, ry, Ui.MUTED, false);
		ry += 12;
		g.drawString(font, Ui.fit(font, t("list.net", money(net)).copy().withStyle(ChatFormatting.BOLD), rw),
				rx0, ry, ok ? Ui.SUCCESS : Ui.MUTED, false);
		ry += 12;
		g.drawString(font, Ui.fit(font, t("list.max", money(rule.maxPrice(s.market()))), rw),
				rx0, ry, Ui.FAINT, false);
		ry += 24;

		// Listing needs a valid price, no request in flight and a free slot; without a slot the
		// button also reads "no slots".
		boolean can = ok && !listProcessing && listed.size() < rule.slots();
		boolean hy = can && hover(rx0, ry, x1, ry + 30, true);
		bigButton(g, rx0, ry, x1, ry + 30, listed.size() < rule.slots() ? t("list.now") : t("no_slots"),
				!can ? Ui.LINE_COLOR : hy ? Ui.BRAND_HOVER : Ui.BRAND, can ? Ui.ON_BRAND : Ui.MUTED);
		if (can) hit(rx0, ry, x1, ry + 30, true, this::confirmListing);
		ry += 30;
		return Math.max(y + lw, ry) + PAD;
	}

	/** Outcome of a purchase, shown from its {@link PhoneMarket.Result} ordinal. */
	private int drawResult(GuiGraphics g, int ox, int y, long now) {
		// A centred column up to 440 pixels wide; ok means the result ordinal is BOUGHT.
		int w = Math.min(440, (mainX1 - mainX0) - PAD * 2 - 8);
		int cx = (mainX0 + mainX1 - 8) / 2 + ox;
		int x0 = cx - w / 2, x1 = cx + w / 2;
		boolean ok = result == PhoneMarket.Result.BOUGHT.ordinal();
		y += PAD + 26;

		// The circle grows with the ease value; its icon appears once the value passes 0.6.
		float pop = Ui.ease(now, pageSince, 350);
		int r = Math.round(30 * pop);
		Ui.box(g, cx - r, y + 30 - r, cx + r, y + 30 + r, r,
				ok ? Ui.SUCCESS_LIGHT : Ui.DANGER_LIGHT);
		if (pop > 0.6f) {
			Ui.icon(g, ok ? Ui.I_CHECK : Ui.I_CLOSE, cx - 14, y + 16, 28,
					ok ? Ui.SUCCESS : Ui.DANGER);
		}
		y += 60 + 16;

		Component title = t(ok ? "result.ok" : "result.fail").copy().withStyle(ChatFormatting.BOLD);
		int tw = font.width(title);
		if (tw * 2 <= w) Ui.text2(g, font, title.getVisualOrderText(), cx - tw, y, Ui.TEXT);
		else Ui.centered(g, font, title, x0, x1, y + 4, Ui.TEXT);
		y += 26;

		Component text = ok
				? t("bought", bought != null ? bought.title() : Component.empty(), MoneyAPI.format(boughtPrice))
				: t(switch (PhoneMarket.Result.values()[Mth.clamp(result, 0, PhoneMarket.Result.values().length - 1)]) {
					case NO_MONEY -> "no_money";
					case INVENTORY_FULL -> "inventory_full";
					case DISABLED -> "disabled";
					default -> "gone";
				});
		for (FormattedCharSequence l : Ui.wrap(font, text, w - 16, 4)) {
			g.drawString(font, l, cx - font.width(l) / 2, y, Ui.MUTED, false);
			y += 10;
		}
		y += 12;

		// The item tile is shown only when update found the bought entry.
		if (bought != null) {
			Ui.framed(g, x0, y, x1, y + 72, 10, Ui.CARD, Ui.LINE_COLOR);
			Ui.box(g, x0 + 8, y + 8, x0 + 8 + 56, y + 8 + 56, 8, Ui.PAGE);
			drawItem(g, bought.stack(), x0 + 12, y + 12, 3f);
			g.drawString(font, Ui.fit(font, bought.title(), w - 84), x0 + 74, y + 22, Ui.TEXT, false);
			g.drawString(font, Ui.fit(font, money(boughtPrice).copy().withStyle(ChatFormatting.BOLD), w - 84), x0 + 74, y + 38, Ui.TEXT, false);
			y += 72 + 16;
		}

		int bw = Math.min(260, w);
		int bx0 = cx - bw / 2;
		boolean hb = hover(bx0, y, bx0 + bw, y + 30, true);
		bigButton(g, bx0, y, bx0 + bw, y + 30, t("continue"), hb ? Ui.BRAND_HOVER : Ui.BRAND, Ui.ON_BRAND);
		// Continue returns to the shop; after a success a second button opens the orders page.
		hit(bx0, y, bx0 + bw, y + 30, true, () -> go(Page.HOME));
		y += 30;

		if (ok) {
			y += 10;
			boolean ho = hover(bx0, y, bx0 + bw, y + 24, true);
			Ui.framed(g, bx0, y, bx0 + bw, y + 24, 8, ho ? Ui.BRAND_FAINT : Ui.CARD, Ui.BRAND_LIGHT);
			Ui.centered(g, font, t("nav.orders"), bx0, bx0 + bw, y + 8, Ui.BRAND_DARK);
			hit(bx0, y, bx0 + bw, y + 24, true, () -> go(Page.ORDERS));
			y += 24;
		}
		return y + PAD;
	}

	private int drawWatch(GuiGraphics g, int ox, int y, long now) {
		int x0 = mainX0 + PAD + ox;
		int x1 = mainX1 - PAD - 8 + ox;
		y += PAD;
		// Same cards as the shop, so watched offers can be bought or unwatched from here.
		List<PhonePayloads.Entry> list = watched();
		Component count = list.size() == 1 ? t("result_one") : t("results", list.size());
		y = drawTitle(g, x0, y, x1, t("nav.watch"), count);
		if (list.isEmpty()) {
			return drawEmpty(g, x0, y, x1, Ui.I_STAR, t("watch.empty"));
		}
		return drawCards(g, list, x0, y, x1, now) + PAD;
	}

	/** Orders bought during this session. */
	private int drawOrders(GuiGraphics g, int ox, int y) {
		// Each order is a 56-pixel row; the list is never cut, so a long session grows the page.
		int x0 = mainX0 + PAD + ox;
		int x1 = mainX1 - PAD - 8 + ox;
		y += PAD;
		y = drawTitle(g, x0, y, x1, t("nav.orders"), t("account.bought", ORDERS.size()));
		if (ORDERS.isEmpty()) {
			return drawEmpty(g, x0, y, x1, Ui.I_BAG, t("orders.empty"));
		}
		for (Order o : ORDERS) {
			Ui.framed(g, x0, y, x1, y + 56, 8, Ui.CARD, Ui.LINE_COLOR);
			Ui.box(g, x0 + 8, y + 8, x0 + 8 + 40, y + 8 + 40, 6, Ui.PAGE);
			drawItem(g, o.stack(), x0 + 12, y + 12, 2f);
			g.drawString(font, Ui.fit(font, o.title(), (x1 - x0) - 72), x0 + 60, y + 16, Ui.TEXT, false);
			g.drawString(font, Ui.fit(font, t("orders.paid", MoneyAPI.format(o.price())), (x1 - x0) - 72),
					x0 + 60, y + 32, Ui.SUCCESS, false);
			y += 56 + 8;
		}
		// The last row's 8-pixel gap is taken back before the bottom padding.
		return y + PAD - 8;
	}

	private int drawAccount(GuiGraphics g, int ox, int y) {
		// Profile banner, facts card, theme switch and footer.
		int x0 = mainX0 + PAD + ox;
		int x1 = mainX1 - PAD - 8 + ox;
		y += PAD;
		y = drawTitle(g, x0, y, x1, t("nav.account"), null);

		// Profile panel.
		Ui.box(g, x0, y, x1, y + 88, 12, Ui.BRAND);
		Ui.box(g, x0 + 16, y + 20, x0 + 16 + 48, y + 20 + 48, 24, Ui.BRAND_DEEP);
		Ui.icon(g, Ui.I_USER, x0 + 28, y + 32, 24, Ui.ON_BRAND);

		Minecraft mc = Minecraft.getInstance();
		String name = mc.player != null ? mc.player.getName().getString() : "";
		// Right-aligned balance first, so the name column can never grow over it.
		Component bal = money(balance).copy().withStyle(ChatFormatting.BOLD);
		// The balance is drawn double size, so its width is doubled and reserved first; the name
		// is cut to half the remaining width for the same reason.
		int balW = 2 * font.width(bal);
		int nameW = (x1 - x0) - 80 - balW - 24;
		Ui.text2(g, font, Ui.fit(font, Component.literal(name).withStyle(ChatFormatting.BOLD), nameW / 2),
				x0 + 80, y + 24, Ui.ON_BRAND);
		// Full date, falling back to the short form when it does not fit.
		Component accountDate = CalendarAPI.format(LocalDate.ofEpochDay(day));
		// The full date falls back to the short form when wider than the name column.
		if (font.width(accountDate) > nameW) accountDate = CalendarAPI.formatShort(LocalDate.ofEpochDay(day));
		g.drawString(font, Ui.fit(font, accountDate, nameW), x0 + 80, y + 48, Ui.ON_BRAND_MUTED, false);
		Ui.text2(g, font, bal.getVisualOrderText(), x1 - 16 - balW, y + 36, Ui.ON_BRAND);
		y += 88 + 12;

		// Facts card.
		Component[] rows = {
				t("account.offers", entries.size()),
				t("account.bought", ORDERS.size()),
				t("sell.slots", listed.size(), rule.slots()),
		};
		// Icons for the rows above, by index.
		int[] rowIcons = { Ui.I_TAG, Ui.I_BAG, Ui.I_TAG };
		int rh = rows.length * 24 + 12;
		Ui.framed(g, x0, y, x1, y + rh, 10, Ui.CARD, Ui.LINE_COLOR);
		int ry = y + 6;
		for (int i = 0; i < rows.length; i++) {
			Ui.icon(g, rowIcons[i], x0 + 14, ry + 5, 14, Ui.BRAND_DARK);
			g.drawString(font, Ui.fit(font, rows[i], (x1 - x0) - 50), x0 + 36, ry + 8, Ui.TEXT, false);
			ry += 24;
		}
		y += rh + GAP;

		// Appearance toggle.
		boolean dark = Ui.theme() == Ui.Theme.DARK;
		// The hint wraps beside the switch, leaving 120 pixels on the right for it.
		List<FormattedCharSequence> hint = Ui.wrap(font, t("theme.hint"), (x1 - x0) - 36 - 120, 3);
		int th = 14 + 16 + hint.size() * 10 + 12;
		boolean hd = hover(x0, y, x1, y + th, true);
		Ui.framed(g, x0, y, x1, y + th, 10, hd ? Ui.BRAND_FAINT : Ui.CARD,
				hd ? Ui.BRAND_LIGHT : Ui.LINE_COLOR);
		Ui.icon(g, dark ? Ui.I_MOON : Ui.I_SUN, x0 + 14, y + 12, 14, Ui.BRAND_DARK);
		g.drawString(font, t("theme.switch").copy().withStyle(ChatFormatting.BOLD), x0 + 36, y + 14, Ui.TEXT, false);
		int hy = y + 12 + 14 + 4;
		for (FormattedCharSequence l : hint) {
			g.drawString(font, l, x0 + 36, hy, Ui.MUTED, false);
			hy += 10;
		}
		// Toggle plus the current mode, right-aligned.
		Component current = t(dark ? "theme.dark" : "theme.light");
		int sw = 34;
		int swx1 = x1 - 14, swx0 = swx1 - sw;
		int swy = y + 12;
		Ui.box(g, swx0, swy, swx1, swy + 18, 9, dark ? Ui.BRAND : Ui.LINE_COLOR);
		// The knob sits at the right end when dark and the left end when light.
		int kx = dark ? swx1 - 16 : swx0 + 2;
		Ui.box(g, kx, swy + 2, kx + 14, swy + 16, 7, dark ? Ui.ON_BRAND : Ui.CARD);
		g.drawString(font, current, swx1 - font.width(current), swy + 24, Ui.MUTED, false);
		// The whole panel toggles the theme, not just the switch.
		hit(x0, y, x1, y + th, true, this::toggleTheme);
		y += th + GAP;

		List<FormattedCharSequence> footer = Ui.wrap(font, t("footer"), Math.min(520, x1 - x0), 4);
		for (FormattedCharSequence l : footer) {
			g.drawString(font, l, x0, y, Ui.MUTED, false);
			y += 10;
		}
		return y + PAD;
	}

	// Scrollbar and input.

	private void drawScrollbar(GuiGraphics g) {
		// Nothing is drawn when the page fits. The thumb is view² / content, at least 24: a
		// 400-pixel view over 1000 pixels gives 160, moved along the track by scroll / 600.
		int view = mainY1 - mainY0;
		if (contentHeight <= view || view <= 0) return;
		int tx = sx1 - 7;
		int th = Math.max(24, view * view / contentHeight);
		int ty = mainY0 + 4 + Math.round((view - 8 - th) * (scroll / (contentHeight - view)));
		boolean hov = draggingBar || (!sheet && Ui.over(dmx, dmy, tx - 3, mainY0, sx1, mainY1));
		Ui.box(g, tx, mainY0 + 4, tx + 4, mainY1 - 4, 2, Ui.alpha(Ui.LINE_COLOR, 0.8f));
		Ui.box(g, tx, ty, tx + 4, ty + th, 2, hov ? Ui.BRAND : Ui.FAINT);
	}

	/**
	 * Only the left button is handled; coordinates are converted to design pixels before any test.
	 */
	@Override
	public boolean mouseClicked(double mx, double my, int button) {
		if (button != 0) return false;
		double x = toDesignX(mx);
		double y = toDesignY(my);

		// A click outside the search field defocuses it.
		boolean overSearch = search.visible && Ui.over(x, y,
				search.getX() - 28, search.getY() - 8, search.getX() + search.getWidth() + 12, search.getY() + 18);
		if (overSearch) {
			setFocused(search);
			search.setFocused(true);
			search.mouseClicked(x, y, button);
			return true;
		}
		// Any other click takes focus from the search box before being handled.
		if (search.isFocused()) {
			search.setFocused(false);
			setFocused(null);
		}

		// The price field only takes clicks inside the main pane, since its position scrolls with
		// the page.
		boolean overPrice = priceBox.visible && inMain(x, y) && Ui.over(x, y,
				priceBox.getX() - 30, priceBox.getY() - 10, priceBox.getX() + priceBox.getWidth() + 10, priceBox.getY() + 18);
		if (overPrice) {
			setFocused(priceBox);
			priceBox.setFocused(true);
			priceBox.mouseClicked(x, y, button);
			return true;
		}
		if (priceBox.isFocused()) {
			priceBox.setFocused(false);
			setFocused(null);
		}

		// Scrollbar drag grabs first, so it works over whatever is beneath it.
		int view = mainY1 - mainY0;
		// The right 12 pixels of the pane start a scrollbar drag before any hit is tested, even
		// over content, unless the sheet is open.
		if (!sheet && contentHeight > view && Ui.over(x, y, sx1 - 12, mainY0, sx1, mainY1)) {
			int th = Math.max(24, view * view / contentHeight);
			int ty = mainY0 + 4 + Math.round((view - 8 - th) * (scroll / (contentHeight - view)));
			draggingBar = true;
			// Grabbing the thumb keeps the grab offset; clicking the track centres the thumb on
			// the cursor, and the call below moves it there at once.
			dragGrab = (y >= ty && y < ty + th) ? (float) (y - ty) : th / 2f;
			mouseDragged(mx, my, button, 0, 0);
			return true;
		}

		// Walked backwards so rectangles registered later, and drawn on top, win: the star on a
		// card runs before the card itself.
		for (int i = hits.size() - 1; i >= 0; i--) {
			Hit h = hits.get(i);
			if (h.clipped() && !inMain(x, y)) continue;
			if (Ui.over(x, y, h.x0(), h.y0(), h.x1(), h.y1())) {
				h.action().run();
				return true;
			}
		}
		// Swallow everything inside the frame so clicks never fall through to the world.
		return Ui.over(x, y, sx0 - Ui.BEZEL, sy0 - Ui.BEZEL, sx1 + Ui.BEZEL, sy1 + Ui.BEZEL);
	}

	@Override
	public boolean mouseReleased(double mx, double my, int button) {
		// Any release ends a scrollbar drag.
		draggingBar = false;
		return super.mouseReleased(mx, my, button);
	}

	@Override
	public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
		// The thumb top is placed under the cursor minus the grab offset and turned into a track
		// fraction, clamped to 0..1, then into an offset; scroll and target are set together so
		// the drag does not ease.
		if (draggingBar) {
			double y = toDesignY(my);
			int view = mainY1 - mainY0;
			int th = Math.max(24, view * view / Math.max(1, contentHeight));
			float f = (float) ((y - dragGrab - (mainY0 + 4)) / Math.max(1, view - 8 - th));
			scroll = scrollTarget = Mth.clamp(f, 0f, 1f) * Math.max(0, contentHeight - view);
			return true;
		}
		return super.mouseDragged(mx, my, button, dx, dy);
	}

	@Override
	public boolean mouseScrolled(double mx, double my, double dx, double dy) {
		// Wheel moves the dropdown three rows per notch; while the sheet is open the page does not
		// scroll.
		if (picker != null) { pickerScroll -= (int) Math.signum(dy) * 3; return true; }
		if (sheet) return true;
		// scrollTarget is left unclamped here; render clamps it against the content height.
		scrollTarget -= (float) dy * SCROLL_STEP;
		return true;
	}

	@Override
	public boolean keyPressed(int key, int scan, int mods) {
		if (search.isFocused()) {
			if (key == 256) { search.setFocused(false); setFocused(null); return true; }
			// A focused box keeps keys it can consume, so typing does not trigger screen
			// shortcuts.
			if (search.keyPressed(key, scan, mods) || search.canConsumeInput()) return true;
		}
		if (priceBox.isFocused()) {
			if (key == 256) { priceBox.setFocused(false); setFocused(null); return true; }
			// Enter in the price box submits the listing, subject to confirmListing's checks.
			if (key == 257 || key == 335) { confirmListing(); return true; }
			if (priceBox.keyPressed(key, scan, mods) || priceBox.canConsumeInput()) return true;
		}
		// While a dropdown is open every key is swallowed; only Escape does anything, closing it.
		if (picker != null) {
			if (key == 256) picker = null;
			return true;
		}
		// Escape closes the sheet except while a purchase is in flight.
		if (sheet && key == 256) {
			if (!processing) sheet = false;
			return true;
		}
		if (key == 256 && page == Page.DETAIL) { go(Page.HOME); return true; }
		if (key == 256 && page == Page.LIST) { go(Page.SELL); return true; }
		// Backspace goes back from the two sub-pages; arrows scroll one step and page keys one
		// view height.
		switch (key) {
			case 259 -> {
				if (page == Page.DETAIL) go(Page.HOME);
				else if (page == Page.LIST) go(Page.SELL);
			}
			case 264 -> scrollTarget += SCROLL_STEP;
			case 265 -> scrollTarget -= SCROLL_STEP;
			case 267 -> scrollTarget += mainY1 - mainY0;
			case 266 -> scrollTarget -= mainY1 - mainY0;
			// Unhandled keys reach Screen, which handles Escape on the other pages by closing.
			default -> { return super.keyPressed(key, scan, mods); }
		}
		return true;
	}

	@Override
	public boolean charTyped(char c, int mods) {
		// Typed characters go to whichever box is focused, search before price.
		if (search.isFocused()) return search.charTyped(c, mods);
		if (priceBox.isFocused()) return priceBox.charTyped(c, mods);
		return super.charTyped(c, mods);
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running while the phone is open.
		return false;
	}

	public void showOffer(int index) {
		// The index counts into the currently filtered shop list; out-of-range indexes are
		// ignored.
		List<PhonePayloads.Entry> list = filtered();
		if (index >= 0 && index < list.size()) open(list.get(index));
	}

	public void showPage(String name) {
		// The name must be a Page constant name, or valueOf throws IllegalArgumentException.
		go(Page.valueOf(name));
	}

	/** Opens the listing page for one of the player's own items. */
	public void showList(int index) {
		// Out-of-range indexes into the sellable items are ignored.
		if (index >= 0 && index < sellable.size()) startListing(sellable.get(index));
	}

	/** Picks one of the price presets while listing. */
	public void applyPreset(int index) {
		// Does nothing without a listing or with an index outside PRESETS; the price is at least
		// 1.
		if (listing == null || index < 0 || index >= PRESETS.length) return;
		setPrice(Math.max(1, Math.round(listing.market() * PRESETS[index])));
	}

	/** Sends the current listing and its asking price to the server. */
	public void confirmListing() {
		// Sends nothing without a listing, while a request is in flight, or for an invalid price;
		// the name and price are kept for the banner shown when update returns the result.
		PhonePayloads.Sellable s = listing;
		if (s == null || listProcessing || !priceOk()) return;
		listProcessing = true;
		lastName = s.stack().getHoverName();
		lastPrice = listPrice;
		PacketDistributor.sendToServer(new PhonePayloads.ListPayload(s.slot(), listPrice));
	}

	/** Pulls one of the player's own offers back. */
	public void withdrawListing(int index) {
		// Out-of-range indexes into the listings are ignored.
		if (index >= 0 && index < listed.size()) withdraw(listed.get(index));
	}

	/** Opens the purchase confirmation for the current offer. */
	public void showConfirm() {
		// Same checks as the buy button: a detail entry, stock left, and no sheet already open.
		askBuy();
	}

	/** Sends the purchase of the current offer to the server. */
	public void confirmPurchase() {
		// Only acts while the sheet is open and no purchase is pending; the offer is named by
		// provider id and offer id, and update ends processing when the result arrives.
		PhonePayloads.Entry e = detail;
		if (e == null || !sheet || processing) return;
		processing = true;
		PacketDistributor.sendToServer(new PhonePayloads.BuyPayload(
				providers.get(e.provider()).id(), e.id()));
	}
}
