/*
 * Shows an editable, searchable list of emissive config entries. Entries are grouped by the mod id
 * that config.requiredModId returns for each namespace. The user can toggle entries, set per-entry
 * and default light levels, and enable or disable entries in bulk. Edits go to working copies of
 * the loaded config: Done writes them to disk and calls GeoPackService.applyConfigWithoutReload,
 * while Cancel asks before discarding. Every change to entries, search, filter or collapse state
 * goes through refreshDisplayRows, which rebuilds the flat row list, clamps scrolling and rebinds
 * a fixed pool of per-slot widgets. An open confirmation dialog locks the main widgets, and
 * search, filter, scroll and collapsed groups are kept in static fields so the next instance
 * reopens where this one left off.
 */
package io.github.dalvalix.geo_mod.client.screen;

import io.github.dalvalix.geo_mod.config.GeoConfig;
import io.github.dalvalix.geo_mod.resource.GeoAssetIndex;
import io.github.dalvalix.geo_mod.resource.GeoPackService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.class_1132;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

public final class GeoConfigScreen extends class_437 {
	private static final class_2561 TITLE = literal("Glowing Emissive Ores Definitive Edition");
	private static final String MINECRAFT_MOD_ID = "minecraft";
	private static final int MAX_CONTENT_WIDTH = 820;
	private static final int MIN_MARGIN = 12;
	private static final int CONTROL_HEIGHT = 20;
	private static final int ROW_HEIGHT = 22;
	private static final int ROW_BUTTON_HEIGHT = 19;
	private static final int BUTTON_GAP = 6;
	private static final int SCROLLBAR_WIDTH = 7;
	private static final int TOGGLE_WIDTH = 52;
	private static final int LIGHT_LEVEL_WIDTH = 96;
	private static final int FILTER_BUTTON_WIDTH = 96;
	private static final int GROUP_BULK_BUTTON_WIDTH = 66;
	private static final int DEFAULT_LIGHT_SLIDER_WIDTH = 116;
	private static final int SUMMARY_MIN_TEXT_WIDTH = 110;
	private static final int FOOTER_BUTTON_WIDTH = 190;
	private static final int MODAL_MIN_WIDTH = 320;
	private static final int MODAL_MAX_WIDTH = 430;
	private static final int MODAL_HEIGHT = 118;
	private static final int PREVIEW_ICON_SIZE = 20;
	private static final int PREVIEW_ITEM_SIZE = 16;
	private static final int PREVIEW_ITEM_PADDING = 2;
	private static final float PREVIEW_ICON_VERTICAL_OFFSET = 0.5F;
	private static final int PREVIEW_ICON_X_OFFSET = 20;
	private static final int ENTRY_INDICATOR_X_OFFSET = 8;
	private static final int ENTRY_LABEL_X_OFFSET = 44;
	/**
	 * These static fields outlive each screen instance for the running process.
	 * rememberedStateInitialized stays false until the first refreshDisplayRows stores state, so
	 * only the first screen opened gets the all-collapsed default.
	 */
	private static boolean rememberedStateInitialized;
	private static String rememberedSearchText = "";
	private static FilterMode rememberedFilterMode = FilterMode.ALL;
	private static int rememberedScrollIndex;
	private static final Set<String> rememberedCollapsedGroups = new TreeSet<>();

	private final class_437 parent;
	private final boolean pauseSingleplayerAudio;
	/**
	 * The original* fields are snapshots of the loaded config that hasUnsavedChanges compares
	 * against. The working sets and maps further down are separate copies, and only those are
	 * changed by the controls.
	 */
	private final Set<String> originalDisabledEntries;
	private final int originalDefaultEmissiveLightLevel;
	private final Map<String, Integer> originalEmissiveLightLevels;
	private final Map<String, String> namespaceModOverrides;
	/**
	 * Ids of switched-off entries. An entry counts as on exactly when its id is absent, so every
	 * toggle is a remove-or-add on this set.
	 */
	private final Set<String> disabledEntries;
	private int defaultEmissiveLightLevel;
	/**
	 * Per-entry light overrides keyed by entry id, with values 0..15. An id with no key here
	 * follows defaultEmissiveLightLevel.
	 */
	private final Map<String, Integer> emissiveLightLevels;
	private final List<GeoAssetIndex.Entry> allEntries;
	/**
	 * Built once in the constructor. collapsedGroups and the remembered static set refer to these
	 * groups by id.
	 */
	private final List<ModGroup> modGroups;
	private final Set<String> collapsedGroups = new TreeSet<>();
	/**
	 * Flat sequence of group headers, each followed by its entry rows unless collapsed, after
	 * search and filter are applied. refreshDisplayRows rebuilds it from scratch.
	 */
	private final List<DisplayRow> displayRows = new ArrayList<>();
	/**
	 * Every widget that an open dialog must lock, including all per-slot row widgets. The search
	 * box and the two modal buttons are kept out of this list and are handled separately.
	 */
	private final List<class_339> mainWidgets = new ArrayList<>();
	/**
	 * The four per-slot lists are parallel and indexed by visible slot 0..visibleRowCount-1. Each
	 * slot owns one widget of each kind, and updateVisibleRows shows only the ones its current row
	 * needs.
	 */
	private final List<class_4185> entryToggleButtons = new ArrayList<>();
	private final List<EntryLightLevelSlider> entryLightLevelSliders = new ArrayList<>();
	private final List<class_4185> groupEnableButtons = new ArrayList<>();
	private final List<class_4185> groupDisableButtons = new ArrayList<>();
	private class_342 searchBox;
	private class_4185 filterButton;
	private DefaultLightLevelSlider defaultLightLevelSlider;
	private class_4185 enableAllButton;
	private class_4185 disableAllButton;
	private class_4185 modalConfirmButton;
	private class_4185 modalCancelButton;
	/**
	 * Row currently shown in each slot, or null for slots past the end of displayRows. Click
	 * handlers and entry sliders read it to map a slot back to its row.
	 */
	private DisplayRow[] visibleRows = new DisplayRow[0];
	private FilterMode filterMode = FilterMode.ALL;
	private String searchText = "";
	/**
	 * Non-null while a confirmation dialog is open; input handlers, hover and enablement logic all
	 * check it.
	 */
	private PendingConfirmation pendingConfirmation;
	private int contentLeft;
	private int contentWidth;
	private int controlY;
	private int summaryY;
	private int listTop;
	private int listBottom;
	private int rowWidth;
	private int footerY;
	private int visibleRowCount;
	/**
	 * Index into displayRows of the row drawn in slot 0, kept within 0..maxScrollIndex once
	 * refreshDisplayRows has run.
	 */
	private int scrollIndex;
	private int maxScrollIndex;
	/**
	 * Counts matching entries only, not headers, and includes entries hidden inside collapsed
	 * groups; it feeds the summary text.
	 */
	private int matchingEntryCount;
	private int defaultLightSliderX;
	private int defaultLightSliderY;
	private int defaultLightSliderWidth;
	private int modalLeft;
	private int modalTop;
	private int modalWidth;
	private boolean compactControls;
	private boolean draggingScrollbar;
	private boolean singleplayerAudioPaused;

	public GeoConfigScreen(class_437 parent) {
		this(parent, false);
	}

	public GeoConfigScreen(class_437 parent, boolean pauseSingleplayerAudio) {
		this(parent, GeoConfig.load(GeoPackService.configPath()), pauseSingleplayerAudio);
	}

	/**
	 * Both public constructors load the config from GeoPackService.configPath() and end here.
	 * Entries are ordered by namespace, display name and id, then buildModGroups regroups and
	 * re-sorts them within each group. Remembered state is restored last because it needs the
	 * group ids.
	 */
	private GeoConfigScreen(class_437 parent, GeoConfig config, boolean pauseSingleplayerAudio) {
		super(TITLE);
		this.parent = parent;
		this.pauseSingleplayerAudio = pauseSingleplayerAudio;
		this.originalDisabledEntries = new TreeSet<>(config.disabledEntries());
		this.originalDefaultEmissiveLightLevel = config.defaultEmissiveLightLevel();
		this.originalEmissiveLightLevels = new TreeMap<>(config.emissiveLightLevels());
		this.namespaceModOverrides = new TreeMap<>(config.namespaceModOverrides());
		this.disabledEntries = new TreeSet<>(config.disabledEntries());
		this.defaultEmissiveLightLevel = config.defaultEmissiveLightLevel();
		this.emissiveLightLevels = new TreeMap<>(config.emissiveLightLevels());
		this.allEntries = new ArrayList<>(GeoPackService.availableConfigEntries());
		this.allEntries.sort(Comparator.comparing(GeoAssetIndex.Entry::namespace)
			.thenComparing(GeoConfigScreen::displayName)
			.thenComparing(GeoAssetIndex.Entry::id));
		this.modGroups = buildModGroups(this.allEntries, config);
		this.restoreRememberedScreenState();
	}

	/**
	 * Null values fall back to empty search and FilterMode.ALL, and a negative scroll becomes 0; a
	 * scroll past the end is clamped later by refreshDisplayRows. Once state has been remembered,
	 * only collapsed ids that still name an existing group are restored. Before that, every group
	 * starts collapsed if there are at least two, and a single group stays open.
	 */
	private void restoreRememberedScreenState() {
		this.searchText = rememberedSearchText == null ? "" : rememberedSearchText;
		this.filterMode = rememberedFilterMode == null ? FilterMode.ALL : rememberedFilterMode;
		this.scrollIndex = Math.max(0, rememberedScrollIndex);
		if (rememberedStateInitialized) {
			Set<String> currentGroupIds = new TreeSet<>();
			for (ModGroup group : this.modGroups) {
				currentGroupIds.add(group.id);
			}
			for (String groupId : rememberedCollapsedGroups) {
				if (currentGroupIds.contains(groupId)) {
					this.collapsedGroups.add(groupId);
				}
			}
			return;
		}
		if (this.modGroups.size() > 1) {
			for (ModGroup group : this.modGroups) {
				this.collapsedGroups.add(group.id);
			}
		}
	}

	/**
	 * Called after every refresh and scroll change, so the static copy always matches what is on
	 * screen.
	 */
	private void rememberScreenState() {
		rememberedStateInitialized = true;
		rememberedSearchText = this.searchText == null ? "" : this.searchText;
		rememberedFilterMode = this.filterMode == null ? FilterMode.ALL : this.filterMode;
		rememberedScrollIndex = Math.max(0, this.scrollIndex);
		rememberedCollapsedGroups.clear();
		rememberedCollapsedGroups.addAll(this.collapsedGroups);
	}

	/**
	 * Recomputes the whole layout from the current width and height and recreates every widget.
	 * The per-slot lists are cleared first so widgets from an earlier run are not reused. Layout
	 * fields are set before any widget is built because the X-position helpers read contentLeft
	 * and rowWidth.
	 */
	@Override
	protected void method_25426() {
		this.mainWidgets.clear();
		this.entryToggleButtons.clear();
		this.entryLightLevelSliders.clear();
		this.groupEnableButtons.clear();
		this.groupDisableButtons.clear();
		this.draggingScrollbar = false;
		this.pauseSingleplayerAudioIfNeeded();
		// Content width is at least 180 even on tiny screens. Example: width 854 gives
		// availableWidth 830, contentWidth 820 (capped by MAX_CONTENT_WIDTH), contentLeft 17 and
		// rowWidth 808, and 820 is not below 500, so the wide layout is used.
		int availableWidth = Math.max(180, this.field_22789 - MIN_MARGIN * 2);
		this.contentWidth = Math.min(MAX_CONTENT_WIDTH, availableWidth);
		this.contentLeft = (this.field_22789 - this.contentWidth) / 2;
		this.rowWidth = this.contentWidth - SCROLLBAR_WIDTH - 5;
		this.controlY = 31;
		this.compactControls = this.contentWidth < 500;
		int searchBoxX = this.contentLeft;
		int searchBoxWidth;
		int filterButtonX;
		if (this.compactControls) {
			// The compact filter button is a quarter of contentWidth, held between 80 and 96. For
			// contentWidth 300 that is 75, raised to 80, leaving a 214-wide search box.
			int filterWidth = Math.min(FILTER_BUTTON_WIDTH, Math.max(80, this.contentWidth / 4));
			searchBoxWidth = this.contentWidth - filterWidth - BUTTON_GAP;
			filterButtonX = searchBoxX + searchBoxWidth + BUTTON_GAP;
		} else {
			searchBoxWidth = this.contentWidth - FILTER_BUTTON_WIDTH - BUTTON_GAP;
			filterButtonX = searchBoxX + searchBoxWidth + BUTTON_GAP;
		}
		this.summaryY = this.controlY + CONTROL_HEIGHT + 10;
		int summaryButtonY = this.rowButtonY(this.summaryY);
		// The summary controls are right-aligned: Disable All at the right edge, Enable All to its
		// left, and the default light slider left of that. The summary text gets whatever width is
		// left, as computed by summaryTextWidth.
		this.defaultLightSliderWidth = this.summaryDefaultLightSliderWidth();
		int bulkButtonWidth = this.summaryBulkButtonWidth(this.defaultLightSliderWidth);
		int enableAllButtonX = this.summaryEnableAllButtonX(bulkButtonWidth);
		int disableAllButtonX = enableAllButtonX + bulkButtonWidth + BUTTON_GAP;
		this.defaultLightSliderX = enableAllButtonX - BUTTON_GAP - this.defaultLightSliderWidth;
		this.defaultLightSliderY = summaryButtonY;
		this.listTop = this.summaryY + ROW_HEIGHT + 8;
		this.searchBox = new class_342(this.field_22793, searchBoxX, this.controlY, searchBoxWidth, CONTROL_HEIGHT, literal("Search"));
		this.searchBox.method_1880(128);
		this.searchBox.method_1852(this.searchText);
		// Typing jumps back to the top of the list and rebuilds the rows at once.
		this.searchBox.method_1863(value -> {
			this.searchText = value;
			this.scrollIndex = 0;
			this.refreshDisplayRows();
		});
		// Added without going into mainWidgets, because applyConfirmationState handles the search
		// box on its own and also calls method_1888 on it.
		this.method_37063(this.searchBox);
		this.filterButton = this.addMainButton(filterButtonX, this.controlY, this.contentLeft + this.contentWidth - filterButtonX,
			literal(""), button -> this.cycleFilterMode());
		this.defaultLightLevelSlider = this.addDefaultLightLevelSlider(this.defaultLightSliderX, this.defaultLightSliderY, this.defaultLightSliderWidth);
		this.enableAllButton = this.addRowButton(enableAllButtonX,
			summaryButtonY,
			bulkButtonWidth,
			literal("Enable All"),
			button -> this.requestGlobalBulkAction(true));
		this.disableAllButton = this.addRowButton(disableAllButtonX,
			summaryButtonY,
			bulkButtonWidth,
			literal("Disable All"),
			button -> this.requestGlobalBulkAction(false));
		// The list fills the space from listTop down to 8 px above the footer. Example: height 480
		// gives footerY 450 and listTop 91, so 351 px of space holds 15 rows, and listBottom is
		// 421.
		this.footerY = this.field_22790 - CONTROL_HEIGHT - 10;
		int availableListHeight = Math.max(ROW_HEIGHT, this.footerY - 8 - this.listTop);
		this.visibleRowCount = Math.max(1, availableListHeight / ROW_HEIGHT);
		this.listBottom = this.listTop + this.visibleRowCount * ROW_HEIGHT;
		this.visibleRows = new DisplayRow[this.visibleRowCount];

		// Each slot gets its widgets once here. rowSlot is an effectively final copy for the
		// lambdas. Every widget starts with field_22764 false until updateVisibleRows assigns a
		// row.
		for (int slot = 0; slot < this.visibleRowCount; slot++) {
			int rowSlot = slot;
			int rowY = this.listTop + slot * ROW_HEIGHT;
			class_4185 entryToggle = this.addRowButton(this.entryToggleButtonX(), this.rowButtonY(rowY), TOGGLE_WIDTH,
				literal(""), button -> this.activateVisibleRow(rowSlot));
			entryToggle.field_22764 = false;
			this.entryToggleButtons.add(entryToggle);

			EntryLightLevelSlider entryLightLevel = this.addEntryLightLevelSlider(this.entryLightLevelSliderX(), this.rowButtonY(rowY), LIGHT_LEVEL_WIDTH, rowSlot);
			entryLightLevel.field_22764 = false;
			this.entryLightLevelSliders.add(entryLightLevel);

			class_4185 groupEnable = this.addRowButton(this.groupEnableButtonX(), this.rowButtonY(rowY), GROUP_BULK_BUTTON_WIDTH,
				literal("Enable"), button -> this.requestGroupBulkAction(rowSlot, true));
			groupEnable.field_22764 = false;
			this.groupEnableButtons.add(groupEnable);

			class_4185 groupDisable = this.addRowButton(this.groupDisableButtonX(), this.rowButtonY(rowY), GROUP_BULK_BUTTON_WIDTH,
				literal("Disable"), button -> this.requestGroupBulkAction(rowSlot, false));
			groupDisable.field_22764 = false;
			this.groupDisableButtons.add(groupDisable);
		}

		// Order matters. The per-slot lists must be filled before refreshDisplayRows reads them.
		// The modal buttons must exist before applyConfirmationState, which runs last so that a
		// dialog still pending from before this rebuild stays in force.
		this.createFooterButtons();
		this.createConfirmationButtons();
		this.refreshDisplayRows();
		this.applyConfirmationState();
	}

	private void createFooterButtons() {
		// Each footer button is half the content width minus the gap, held between 120 and 190.
		// For contentWidth 820 that is 407, capped to 190, and the pair spans 386 px centred on
		// the screen.
		int buttonWidth = class_3532.method_15340((this.contentWidth - BUTTON_GAP) / 2, 120, FOOTER_BUTTON_WIDTH);
		int totalWidth = buttonWidth * 2 + BUTTON_GAP;
		int startX = (this.field_22789 - totalWidth) / 2;
		this.addMainButton(startX, this.footerY, buttonWidth, literal("Cancel"), button -> this.requestClose());
		this.addMainButton(startX + buttonWidth + BUTTON_GAP, this.footerY, buttonWidth, literal("Done"), button -> this.saveAndClose());
	}

	private void createConfirmationButtons() {
		// The three sample strings are only measured to size the modal; the real dialog text is
		// set later. The modal is as wide as the widest sample plus 70, clamped to 320..430, and
		// it is centred at a fixed height of 118.
		int widestLine = Math.max(this.field_22793.method_1727("Discard unsaved changes?"),
			Math.max(this.field_22793.method_1727("This will disable 999 entries in Universal Ores."),
				this.field_22793.method_1727("Changes are applied only when you press Done.")));
		this.modalWidth = class_3532.method_15340(widestLine + 70, MODAL_MIN_WIDTH, MODAL_MAX_WIDTH);
		this.modalLeft = (this.field_22789 - this.modalWidth) / 2;
		this.modalTop = (this.field_22790 - MODAL_HEIGHT) / 2;
		// The confirm button is sized to fit the text "Disable All" plus 22, at least 96, whatever
		// label it later shows.
		int confirmWidth = Math.max(96, this.field_22793.method_1727("Disable All") + 22);
		int cancelWidth = Math.max(96, this.field_22793.method_1727("Cancel") + 22);
		int totalWidth = confirmWidth + cancelWidth + BUTTON_GAP;
		int startX = this.modalLeft + (this.modalWidth - totalWidth) / 2;
		int buttonY = this.modalTop + MODAL_HEIGHT - CONTROL_HEIGHT - 14;
		this.modalConfirmButton = this.addButton(startX, buttonY, confirmWidth, literal("Confirm"),
			button -> this.confirmPendingAction());
		this.modalCancelButton = this.addButton(startX + confirmWidth + BUTTON_GAP, buttonY, cancelWidth, literal("Cancel"),
			button -> this.dismissConfirmation());
	}

	/**
	 * The entry toggle sits 4 px inside the right end of the row, and the light slider sits one
	 * gap to its left. With contentLeft 17 and rowWidth 808, the toggle is at x 769 and the slider
	 * at x 667.
	 */
	private int entryToggleButtonX() {
		return this.contentLeft + this.rowWidth - TOGGLE_WIDTH - 4;
	}

	private int entryLightLevelSliderX() {
		return this.entryToggleButtonX() - BUTTON_GAP - LIGHT_LEVEL_WIDTH;
	}

	/**
	 * The summary text reserves a third of contentWidth, between 50 and 110 px.
	 */
	private int summaryReservedTextWidth() {
		return Math.min(SUMMARY_MIN_TEXT_WIDTH, Math.max(50, this.contentWidth / 3));
	}

	private int summaryControlsAvailableWidth() {
		return Math.max(3, this.contentWidth - this.summaryReservedTextWidth() - BUTTON_GAP);
	}

	/**
	 * If the room left after the text reserve fits the preferred 260 px (116 + 12 + 132), the
	 * slider keeps its full width. Otherwise it gets a third of that room after the gaps. Example:
	 * contentWidth 300 leaves 194, so the slider width is (194 - 12) / 3 = 60.
	 */
	private int summaryDefaultLightSliderWidth() {
		int preferredControlsWidth = DEFAULT_LIGHT_SLIDER_WIDTH
			+ BUTTON_GAP * 2
			+ GROUP_BULK_BUTTON_WIDTH * 2;
		int availableControlsWidth = this.summaryControlsAvailableWidth();
		if (availableControlsWidth >= preferredControlsWidth) {
			return DEFAULT_LIGHT_SLIDER_WIDTH;
		}
		return Math.max(1, (availableControlsWidth - BUTTON_GAP * 2) / 3);
	}

	/**
	 * The bulk buttons share whatever room the slider leaves. With the 194 px example and a
	 * 60-wide slider, each button is (194 - 60 - 12) / 2 = 61 wide. Either width is at least 1.
	 */
	private int summaryBulkButtonWidth(int defaultLightSliderWidth) {
		int preferredControlsWidth = DEFAULT_LIGHT_SLIDER_WIDTH
			+ BUTTON_GAP * 2
			+ GROUP_BULK_BUTTON_WIDTH * 2;
		int availableControlsWidth = this.summaryControlsAvailableWidth();
		if (availableControlsWidth >= preferredControlsWidth) {
			return GROUP_BULK_BUTTON_WIDTH;
		}
		return Math.max(1, (availableControlsWidth - defaultLightSliderWidth - BUTTON_GAP * 2) / 2);
	}

	private int summaryEnableAllButtonX(int bulkButtonWidth) {
		return this.contentLeft + this.contentWidth - bulkButtonWidth * 2 - BUTTON_GAP;
	}

	/**
	 * Repeats the width chain from method_25426 so rendering can size the summary text without a
	 * stored width. With contentLeft 17 and contentWidth 820, Enable All is at x 699 and the
	 * slider at x 577, leaving a text width of 554.
	 */
	private int summaryTextWidth() {
		int defaultLightSliderWidth = this.summaryDefaultLightSliderWidth();
		int bulkButtonWidth = this.summaryBulkButtonWidth(defaultLightSliderWidth);
		int enableAllButtonX = this.summaryEnableAllButtonX(bulkButtonWidth);
		int defaultLightSliderX = enableAllButtonX - BUTTON_GAP - defaultLightSliderWidth;
		return Math.max(1, defaultLightSliderX - this.contentLeft - BUTTON_GAP);
	}

	/**
	 * The group Disable button is right-aligned like the entry toggle, and Enable sits one gap to
	 * its left. With the 808-wide row starting at x 17, they are at x 755 and x 683.
	 */
	private int groupDisableButtonX() {
		return this.contentLeft + this.rowWidth - GROUP_BULK_BUTTON_WIDTH - 4;
	}

	private int groupEnableButtonX() {
		return this.groupDisableButtonX() - BUTTON_GAP - GROUP_BULK_BUTTON_WIDTH;
	}

	/**
	 * Centres a 19-high button in a 22-high row; integer division gives an offset of 1.
	 */
	private int rowButtonY(int rowY) {
		return rowY + (ROW_HEIGHT - ROW_BUTTON_HEIGHT) / 2;
	}

	/**
	 * Cycles All, Enabled, Disabled and back to All, restarting at the top of the list.
	 */
	private void cycleFilterMode() {
		this.filterMode = this.filterMode.next();
		this.scrollIndex = 0;
		this.refreshDisplayRows();
	}

	/**
	 * Counts how many entries would actually flip and opens no dialog when none would. The change
	 * itself only runs from the dialog's confirm action, and it stays in the working set until
	 * Done.
	 */
	private void requestGlobalBulkAction(boolean enabled) {
		int affected = this.countEntriesThatWouldChange(this.allEntries, enabled);
		if (affected <= 0) {
			return;
		}

		String action = enabled ? "enable" : "disable";
		this.showConfirmation(
			enabled ? "Enable all entries?" : "Disable all entries?",
			"This will " + action + " " + affected + " entries across all installed mods.",
			"Changes are applied only when you press Done.",
			enabled ? "Enable All" : "Disable All",
			() -> this.setEntriesEnabled(this.allEntries, enabled)
		);
	}

	/**
	 * Only group header slots carry bulk actions. The group is captured when the dialog opens, so
	 * the confirm action targets it even if the slot's row changes later.
	 */
	private void requestGroupBulkAction(int slot, boolean enabled) {
		if (slot < 0 || slot >= this.visibleRows.length) {
			return;
		}

		DisplayRow row = this.visibleRows[slot];
		if (row == null || !row.groupHeader) {
			return;
		}

		ModGroup group = row.group;
		int affected = this.countEntriesThatWouldChange(group.entries, enabled);
		if (affected <= 0) {
			return;
		}

		String action = enabled ? "enable" : "disable";
		this.showConfirmation(
			(enabled ? "Enable all " : "Disable all ") + group.displayName + " entries?",
			"This will " + action + " " + affected + " entries in " + group.displayName + ".",
			"Changes are applied only when you press Done.",
			enabled ? "Enable" : "Disable",
			() -> this.setEntriesEnabled(group.entries, enabled)
		);
	}

	/**
	 * Counts entries whose current state differs from the target. Example: 10 entries with 3 off
	 * give 3 when enabling and 7 when disabling.
	 */
	private int countEntriesThatWouldChange(List<GeoAssetIndex.Entry> entries, boolean enabled) {
		int affected = 0;
		for (GeoAssetIndex.Entry entry : entries) {
			boolean currentlyEnabled = !this.disabledEntries.contains(entry.id());
			if (currentlyEnabled != enabled) {
				affected++;
			}
		}
		return affected;
	}

	/**
	 * Adding an id that is already present, or removing an absent one, does nothing, so entries
	 * already in the target state are unaffected.
	 */
	private void setEntriesEnabled(List<GeoAssetIndex.Entry> entries, boolean enabled) {
		for (GeoAssetIndex.Entry entry : entries) {
			if (enabled) {
				this.disabledEntries.remove(entry.id());
			} else {
				this.disabledEntries.add(entry.id());
			}
		}
		this.refreshDisplayRows();
	}

	/**
	 * Shared by the slot's toggle button and by clicks on the row body. A header slot flips its
	 * group's collapse state, an entry slot flips the entry on or off, and an empty slot is
	 * ignored.
	 */
	private void activateVisibleRow(int slot) {
		if (slot < 0 || slot >= this.visibleRows.length) {
			return;
		}

		DisplayRow row = this.visibleRows[slot];
		if (row == null) {
			return;
		}

		if (row.groupHeader) {
			this.toggleGroup(row.group);
		} else {
			this.toggleEntry(row.entry);
		}
	}

	private void toggleGroup(ModGroup group) {
		// remove returns false when the id was absent, meaning the group was expanded, so it is
		// added. One lookup flips the membership either way.
		if (!this.collapsedGroups.remove(group.id)) {
			this.collapsedGroups.add(group.id);
		}
		this.refreshDisplayRows();
	}

	private void toggleEntry(GeoAssetIndex.Entry entry) {
		// The same flip as for groups: a missing id means the entry was on, so it is added and the
		// entry turns off.
		if (!this.disabledEntries.remove(entry.id())) {
			this.disabledEntries.add(entry.id());
		}
		this.refreshDisplayRows();
	}

	private void updateDefaultLightLevelSlider() {
		// Skipped while the slider does not exist yet.
		if (this.defaultLightLevelSlider != null) {
			this.defaultLightLevelSlider.syncFromConfig();
		}
	}

	/**
	 * For each group, entries first have to pass the filter. A search hit on the group's name then
	 * admits every entry that passed, and otherwise each entry must match by itself. Groups with
	 * no surviving entries lose their header too. While searching, every group is shown expanded
	 * whatever collapsedGroups holds, so a hit in a collapsed group is still visible.
	 */
	private void refreshDisplayRows() {
		this.displayRows.clear();
		this.matchingEntryCount = 0;
		String normalizedSearch = normalizeSearch(this.searchText);
		boolean searching = !normalizedSearch.isEmpty();

		for (ModGroup group : this.modGroups) {
			List<GeoAssetIndex.Entry> matchingEntries = new ArrayList<>();
			boolean groupMatchesSearch = searching && group.searchableText.contains(normalizedSearch);
			for (GeoAssetIndex.Entry entry : group.entries) {
				boolean enabled = !this.disabledEntries.contains(entry.id());
				if (!this.filterMode.matches(enabled)) {
					continue;
				}
				if (groupMatchesSearch || !searching || this.entryMatchesSearch(entry, normalizedSearch)) {
					matchingEntries.add(entry);
				}
			}

			if (matchingEntries.isEmpty()) {
				continue;
			}

			this.matchingEntryCount += matchingEntries.size();
			this.displayRows.add(DisplayRow.group(group));

			boolean expanded = searching || !this.collapsedGroups.contains(group.id);
			if (expanded) {
				for (GeoAssetIndex.Entry entry : matchingEntries) {
					this.displayRows.add(DisplayRow.entry(group, entry));
				}
			}
		}

		// Example: 40 rows with 15 visible allow scroll indices 0..25, while 10 rows give a
		// maximum of 0 and pin the list at the top.
		this.maxScrollIndex = Math.max(0, this.displayRows.size() - this.visibleRowCount);
		this.scrollIndex = class_3532.method_15340(this.scrollIndex, 0, this.maxScrollIndex);
		this.updateFilterButton();
		this.updateDefaultLightLevelSlider();
		this.updateVisibleRows();
		this.updateGlobalBulkButtons();
		this.rememberScreenState();
	}

	private boolean entryMatchesSearch(GeoAssetIndex.Entry entry, String normalizedSearch) {
		// Matches a substring of the id, namespace, path and formatted name joined with spaces. So
		// "copper ore" finds the display name "Copper Ore", and "copper_ore" finds the path.
		String searchable = (entry.id() + " " + entry.namespace() + " " + entry.path() + " " + displayName(entry)).toLowerCase(Locale.ROOT);
		return searchable.contains(normalizedSearch);
	}

	private void updateFilterButton() {
		if (this.filterButton != null) {
			this.filterButton.method_25355(literal("Filter: " + this.filterMode.displayName));
		}
	}

	private void updateGlobalBulkButtons() {
		if (this.enableAllButton == null || this.disableAllButton == null) {
			return;
		}

		// Enable All is usable only while some entry is off, and Disable All only while some entry
		// is on. All three summary controls are locked while a dialog is open.
		boolean controlsAvailable = this.pendingConfirmation == null;
		this.defaultLightLevelSlider.field_22763 = controlsAvailable;
		int enabledCount = this.enabledEntryCount();
		this.enableAllButton.field_22763 = controlsAvailable && enabledCount < this.allEntries.size();
		this.disableAllButton.field_22763 = controlsAvailable && enabledCount > 0;
	}

	/**
	 * Slot n shows displayRows[scrollIndex + n]. Header slots show the group buttons, with Enable
	 * usable only if some entry in the group is off and Disable only if some entry is on. Entry
	 * slots show the toggle and the light slider. bindEntry re-reads the override each time, so a
	 * reused slider shows the entry now in its slot.
	 */
	private void updateVisibleRows() {
		boolean controlsAvailable = this.pendingConfirmation == null;
		for (int slot = 0; slot < this.visibleRowCount; slot++) {
			int rowIndex = this.scrollIndex + slot;
			class_4185 entryToggle = this.entryToggleButtons.get(slot);
			EntryLightLevelSlider entryLightLevel = this.entryLightLevelSliders.get(slot);
			class_4185 groupEnable = this.groupEnableButtons.get(slot);
			class_4185 groupDisable = this.groupDisableButtons.get(slot);

			if (rowIndex >= this.displayRows.size()) {
				this.visibleRows[slot] = null;
				entryToggle.field_22764 = false;
				entryLightLevel.field_22764 = false;
				groupEnable.field_22764 = false;
				groupDisable.field_22764 = false;
				continue;
			}

			DisplayRow row = this.displayRows.get(rowIndex);
			this.visibleRows[slot] = row;
			if (row.groupHeader) {
				int enabledCount = this.enabledEntryCount(row.group);
				entryToggle.field_22764 = false;
				entryLightLevel.field_22764 = false;
				groupEnable.field_22764 = pendingConfirmation == null;
				groupDisable.field_22764 = pendingConfirmation == null;
				groupEnable.field_22763 = controlsAvailable && enabledCount < row.group.entries.size();
				groupDisable.field_22763 = controlsAvailable && enabledCount > 0;
			} else {
				boolean enabled = !this.disabledEntries.contains(row.entry.id());
				entryToggle.field_22764 = pendingConfirmation == null;
				entryToggle.field_22763 = controlsAvailable;
				entryToggle.method_25355(literal(enabled ? "ON" : "OFF"));
				entryLightLevel.field_22764 = pendingConfirmation == null;
				entryLightLevel.field_22763 = controlsAvailable;
				entryLightLevel.bindEntry(row.entry.id());
				groupEnable.field_22764 = false;
				groupDisable.field_22764 = false;
			}
		}
	}

	/**
	 * Returns false when the clamp leaves the index unchanged, which lets the wheel event fall
	 * through at either end.
	 */
	private boolean scrollByRows(int amount) {
		int nextScrollIndex = class_3532.method_15340(this.scrollIndex + amount, 0, this.maxScrollIndex);
		if (nextScrollIndex == this.scrollIndex) {
			return false;
		}
		this.scrollIndex = nextScrollIndex;
		this.updateVisibleRows();
		this.rememberScreenState();
		return true;
	}

	/**
	 * The row area stops 5 px short of the scrollbar column, so row clicks and scrollbar clicks
	 * never overlap.
	 */
	private boolean isMouseOverRows(double mouseX, double mouseY) {
		return mouseX >= this.contentLeft
			&& mouseX < this.contentLeft + this.rowWidth
			&& mouseY >= this.listTop
			&& mouseY < this.listBottom;
	}

	/**
	 * The scrollbar hit area is padded by 2 px on each side, and its right edge is inclusive.
	 */
	private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
		int scrollbarLeft = this.contentLeft + this.contentWidth - SCROLLBAR_WIDTH;
		return mouseX >= scrollbarLeft - 2
			&& mouseX <= scrollbarLeft + SCROLLBAR_WIDTH + 2
			&& mouseY >= this.listTop
			&& mouseY < this.listBottom;
	}

	private int findVisibleRowSlot(double mouseX, double mouseY) {
		if (!this.isMouseOverRows(mouseX, mouseY)) {
			return -1;
		}
		// Example: a pointer 50 px below listTop gives slot 50 / 22 = 2. A slot with no row
		// returns -1.
		int slot = (int)((mouseY - this.listTop) / ROW_HEIGHT);
		return slot >= 0 && slot < this.visibleRows.length && this.visibleRows[slot] != null ? slot : -1;
	}

	/**
	 * The thumb centre follows the pointer. Example: a 220 px track with 40 rows and 10 visible
	 * gives a 55 px thumb, 165 px of travel and a maximum index of 30. A pointer 110 px down gives
	 * (110 - 27.5) / 165 = 0.5, so scroll index 15.
	 */
	private void setScrollFromMouse(double mouseY) {
		if (this.maxScrollIndex <= 0) {
			this.scrollIndex = 0;
			this.updateVisibleRows();
			this.rememberScreenState();
			return;
		}

		int trackHeight = Math.max(1, this.listBottom - this.listTop);
		int thumbHeight = this.scrollbarThumbHeight(trackHeight);
		int travel = Math.max(1, trackHeight - thumbHeight);
		double normalized = (mouseY - this.listTop - thumbHeight / 2.0) / travel;
		normalized = class_3532.method_15350(normalized, 0.0, 1.0);
		this.scrollIndex = (int)Math.round(normalized * this.maxScrollIndex);
		this.updateVisibleRows();
		this.rememberScreenState();
	}

	/**
	 * With a dialog open, only the base handling runs, so only the modal buttons can react.
	 * Otherwise the scrollbar comes first, then widgets, then clicks on a row body. For an entry
	 * row, the slot's toggle button first gets method_25354 with the client's method_1483(), and
	 * then the row is activated as if its toggle were pressed.
	 */
	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (this.pendingConfirmation != null) {
			return super.method_25402(mouseX, mouseY, button);
		}

		if (button == 0 && this.isMouseOverScrollbar(mouseX, mouseY)) {
			this.draggingScrollbar = true;
			this.setScrollFromMouse(mouseY);
			return true;
		}

		if (super.method_25402(mouseX, mouseY, button)) {
			return true;
		}

		if (button == 0) {
			int slot = this.findVisibleRowSlot(mouseX, mouseY);
			if (slot >= 0) {
				DisplayRow row = this.visibleRows[slot];
				if (row != null && !row.groupHeader) {
					this.entryToggleButtons.get(slot).method_25354(class_310.method_1551().method_1483());
				}
				this.activateVisibleRow(slot);
				return true;
			}
		}

		return false;
	}

	/**
	 * While a scrollbar drag is active, each drag event repositions the list from the pointer's Y
	 * alone.
	 */
	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (this.pendingConfirmation != null) {
			return super.method_25403(mouseX, mouseY, button, dragX, dragY);
		}

		if (button == 0 && this.draggingScrollbar) {
			this.setScrollFromMouse(mouseY);
			return true;
		}

		return super.method_25403(mouseX, mouseY, button, dragX, dragY);
	}

	/**
	 * Not gated on the dialog, so a release always ends a scrollbar drag.
	 */
	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		if (button == 0 && this.draggingScrollbar) {
			this.draggingScrollbar = false;
			return true;
		}
		return super.method_25406(mouseX, mouseY, button);
	}

	/**
	 * Each wheel notch moves three rows, and a positive vertical amount scrolls toward the top.
	 * The event is passed on when the pointer is elsewhere or the list is already at that end.
	 */
	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		if (this.pendingConfirmation != null) {
			return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
		}

		if ((this.isMouseOverRows(mouseX, mouseY) || this.isMouseOverScrollbar(mouseX, mouseY)) && verticalAmount != 0.0) {
			int amount = verticalAmount > 0.0 ? -3 : 3;
			if (this.scrollByRows(amount)) {
				return true;
			}
		}

		return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	/**
	 * Reloads the config from disk and writes only the three values this screen edits into it, so
	 * the rest of the file is kept as loaded. Nothing is written or applied when nothing changed.
	 */
	private void saveAndClose() {
		boolean changed = this.hasUnsavedChanges();
		if (changed) {
			GeoConfig config = GeoConfig.load(GeoPackService.configPath());
			config.replaceDisabledEntries(this.disabledEntries);
			config.setDefaultEmissiveLightLevel(this.defaultEmissiveLightLevel);
			config.replaceEmissiveLightLevels(this.emissiveLightLevels);
			config.save(GeoPackService.configPath());
			GeoPackService.applyConfigWithoutReload(config);
		}
		this.returnToParent();
	}

	private GeoConfig currentScreenConfig() {
		GeoConfig config = new GeoConfig();
		config.namespaceModOverrides().putAll(this.namespaceModOverrides);
		config.replaceDisabledEntries(this.disabledEntries);
		config.setDefaultEmissiveLightLevel(this.defaultEmissiveLightLevel);
		config.replaceEmissiveLightLevels(this.emissiveLightLevels);
		return config;
	}

	/**
	 * Compares only the disabled set, the default level and the per-entry levels, which are the
	 * only values this screen edits.
	 */
	private boolean hasUnsavedChanges() {
		return !this.originalDisabledEntries.equals(this.disabledEntries)
			|| this.originalDefaultEmissiveLightLevel != this.defaultEmissiveLightLevel
			|| !this.originalEmissiveLightLevels.equals(this.emissiveLightLevels);
	}

	private void requestClose() {
		if (!this.hasUnsavedChanges()) {
			this.returnToParent();
			return;
		}

		// Closing with edits goes through a dialog whose confirm action leaves without saving.
		this.showConfirmation(
			"Discard unsaved changes?",
			"Your changes have not been saved or applied.",
			"Leave this screen and lose them?",
			"Discard",
			this::returnToParent
		);
	}

	/**
	 * Opening a dialog also ends any scrollbar drag, because the drag handler is bypassed while
	 * the dialog is up.
	 */
	private void showConfirmation(String title, String firstLine, String secondLine, String confirmLabel, Runnable action) {
		this.pendingConfirmation = new PendingConfirmation(title, firstLine, secondLine, confirmLabel, action);
		this.draggingScrollbar = false;
		this.applyConfirmationState();
	}

	/**
	 * The dialog is cleared and the controls unlocked before the action runs, so a bulk action's
	 * refresh sees the controls as available and recomputes their states.
	 */
	private void confirmPendingAction() {
		PendingConfirmation confirmation = this.pendingConfirmation;
		if (confirmation == null) {
			return;
		}
		this.pendingConfirmation = null;
		this.applyConfirmationState();
		confirmation.action.run();
	}

	private void dismissConfirmation() {
		if (this.pendingConfirmation == null) {
			return;
		}
		this.pendingConfirmation = null;
		this.applyConfirmationState();
	}

	/**
	 * The loop over mainWidgets sets field_22764 on every per-slot widget, including those in
	 * empty slots or of the wrong kind for their row. When the dialog closes, updateVisibleRows
	 * and updateGlobalBulkButtons therefore run afterwards to restore the per-row states.
	 */
	private void applyConfirmationState() {
		boolean showingConfirmation = this.pendingConfirmation != null;
		if (this.searchBox != null) {
			this.searchBox.field_22764 = !showingConfirmation;
			this.searchBox.field_22763 = !showingConfirmation;
			this.searchBox.method_1888(!showingConfirmation);
		}
		for (class_339 widget : this.mainWidgets) {
			widget.field_22764 = !showingConfirmation;
			widget.field_22763 = !showingConfirmation;
		}
		if (this.modalConfirmButton != null) {
			this.modalConfirmButton.field_22764 = showingConfirmation;
			this.modalConfirmButton.field_22763 = showingConfirmation;
			if (showingConfirmation) {
				this.modalConfirmButton.method_25355(literal(this.pendingConfirmation.confirmLabel));
			}
		}
		if (this.modalCancelButton != null) {
			this.modalCancelButton.field_22764 = showingConfirmation;
			this.modalCancelButton.field_22763 = showingConfirmation;
		}
		if (!showingConfirmation) {
			this.updateVisibleRows();
			this.updateGlobalBulkButtons();
		}
	}

	/**
	 * Resumes any audio this screen paused before the base handling runs.
	 */
	@Override
	public void method_25432() {
		this.resumeSingleplayerAudioIfNeeded();
		super.method_25432();
	}

	/**
	 * Pauses at most once per screen, and only when the screen was built with the flag,
	 * client.method_1496() is true, and the server is non-null with method_3860() false.
	 */
	private void pauseSingleplayerAudioIfNeeded() {
		if (!this.pauseSingleplayerAudio || this.singleplayerAudioPaused) {
			return;
		}

		class_310 client = class_310.method_1551();
		if (!client.method_1496()) {
			return;
		}

		class_1132 server = client.method_1576();
		if (server != null && !server.method_3860()) {
			client.method_1483().method_4879();
			this.singleplayerAudioPaused = true;
		}
	}

	/**
	 * Only undoes a pause this screen made itself, then clears the flag so it cannot resume twice.
	 */
	private void resumeSingleplayerAudioIfNeeded() {
		if (!this.singleplayerAudioPaused) {
			return;
		}

		class_310.method_1551().method_1483().method_4880();
		this.singleplayerAudioPaused = false;
	}

	/**
	 * With a dialog open this only dismisses the dialog. Otherwise it goes through requestClose,
	 * so unsaved edits are confirmed before leaving.
	 */
	@Override
	public void method_25419() {
		if (this.pendingConfirmation != null) {
			this.dismissConfirmation();
			return;
		}
		this.requestClose();
	}

	@Override
	public boolean method_25421() {
		return true;
	}

	@Override
	public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		this.renderScreenBackdrop(graphics, mouseX, mouseY);
	}

	/**
	 * The dialog overlay is drawn after the base rendering and the foreground, so it covers the
	 * list, labels and widgets.
	 */
	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		super.method_25394(graphics, mouseX, mouseY, partialTick);
		this.renderScreenForeground(graphics, mouseX, mouseY);
		if (this.pendingConfirmation != null) {
			this.renderConfirmationOverlay(graphics, mouseX, mouseY, partialTick);
		}
	}

	/**
	 * Layers, in order: a full-screen fill, the header and footer bands, their separator lines, a
	 * list frame, then the list interior. Row backgrounds come last so they sit on top of the list
	 * interior.
	 */
	private void renderScreenBackdrop(class_332 graphics, int mouseX, int mouseY) {
		this.fillRect(graphics, 0, 0, this.field_22789, this.field_22790, 0xFF101010);
		this.fillRect(graphics, 0, 0, this.field_22789, this.listTop - 5, 0xFF171717);
		this.fillRect(graphics, 0, this.footerY - 7, this.field_22789, this.field_22790, 0xFF171717);
		this.fillRect(graphics, 0, this.listTop - 6, this.field_22789, this.listTop - 5, 0xFF4A4A4A);
		this.fillRect(graphics, 0, this.footerY - 8, this.field_22789, this.footerY - 7, 0xFF4A4A4A);
		this.fillRect(graphics, this.contentLeft - 2, this.listTop - 2, this.contentLeft + this.contentWidth + 2, this.listBottom + 2, 0xFF555555);
		this.fillRect(graphics, this.contentLeft, this.listTop, this.contentLeft + this.contentWidth, this.listBottom, 0xFF050505);
		this.renderRowBackgrounds(graphics, mouseX, mouseY);
	}

	private void renderRowBackgrounds(class_332 graphics, int mouseX, int mouseY) {
		for (int slot = 0; slot < this.visibleRows.length; slot++) {
			DisplayRow row = this.visibleRows[slot];
			if (row == null) {
				continue;
			}

			int y = this.listTop + slot * ROW_HEIGHT;
			// Hover highlighting is switched off while a dialog is open.
			boolean hovered = this.pendingConfirmation == null
				&& mouseX >= this.contentLeft
				&& mouseX < this.contentLeft + this.rowWidth
				&& mouseY >= y
				&& mouseY < y + ROW_HEIGHT;

			int color;
			if (row.groupHeader) {
				color = hovered ? 0xFF454545 : 0xFF2B2B2B;
			} else {
				// Entry rows alternate shade by slot parity, not by row index, so the stripes stay
				// in place as the list scrolls.
				color = hovered ? 0xFF383838 : slot % 2 == 0 ? 0xFF151515 : 0xFF1C1C1C;
			}

			// Each row fill stops 1 px short of the next row, leaving a thin gap between rows.
			this.fillRect(graphics, this.contentLeft, y, this.contentLeft + this.rowWidth, y + ROW_HEIGHT - 1, color);
		}
	}

	private void renderScreenForeground(class_332 graphics, int mouseX, int mouseY) {
		graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 10, 0xFFFFFF);
		// The summary is cut to fit the width left of the summary controls, using the same chain
		// as the layout.
		graphics.method_51439(this.field_22793, literal(fitText(this.createSummaryText(), this.summaryTextWidth())), this.contentLeft, this.summaryY + 7, 0xBEBEBE, false);
		this.renderRowForegrounds(graphics);
		this.renderScrollBar(graphics);

		if (this.displayRows.isEmpty()) {
			graphics.method_27534(this.field_22793, literal("No results match the current search and filter"), this.field_22789 / 2, this.listTop + 18, 0xA0A0A0);
		}

		this.renderDefaultLightTooltip(graphics, mouseX, mouseY);
	}

	private void renderRowForegrounds(class_332 graphics) {
		for (int slot = 0; slot < this.visibleRows.length; slot++) {
			DisplayRow row = this.visibleRows[slot];
			if (row == null) {
				continue;
			}

			int y = this.listTop + slot * ROW_HEIGHT;
			if (row.groupHeader) {
				this.renderGroupHeader(graphics, row.group, y);
			} else {
				this.renderEntryRow(graphics, row.group, row.entry, y);
			}
		}
	}

	/**
	 * The expand marker follows the same rule as refreshDisplayRows: any non-blank search shows
	 * groups expanded. The "on / total" count is right-aligned 8 px left of the group Enable
	 * button, and the label takes the rest of the width, at least 20 px.
	 */
	private void renderGroupHeader(class_332 graphics, ModGroup group, int y) {
		boolean expanded = !normalizeSearch(this.searchText).isEmpty() || !this.collapsedGroups.contains(group.id);
		String prefix = expanded ? "[-] " : "[+] ";
		String count = this.enabledEntryCount(group) + " / " + group.entries.size();
		int countX = this.groupEnableButtonX() - this.field_22793.method_1727(count) - 8;
		int labelWidth = Math.max(20, countX - this.contentLeft - 18);
		String label = fitText(prefix + group.displayName, labelWidth);

		this.fillRect(graphics, this.contentLeft + 3, y + 4, this.contentLeft + 6, y + ROW_HEIGHT - 5, 0xFF7FB7E8);
		graphics.method_51439(this.field_22793, literal(label), this.contentLeft + 11, y + 7, 0xFFFFFF, false);
		graphics.method_51439(this.field_22793, literal(count), countX, y + 7, 0xBEBEBE, false);
	}

	private void renderEntryRow(class_332 graphics, ModGroup group, GeoAssetIndex.Entry entry, int y) {
		boolean enabled = !this.disabledEntries.contains(entry.id());
		int indicatorColor = enabled ? 0xFF55B95F : 0xFFB95555;
		int textColor = enabled ? 0xF0F0F0 : 0xA8A8A8;
		this.fillRect(graphics,
			this.contentLeft + ENTRY_INDICATOR_X_OFFSET,
			y + 4,
			this.contentLeft + ENTRY_INDICATOR_X_OFFSET + 3,
			y + ROW_HEIGHT - 5,
			indicatorColor);
		this.renderEntryPreviewIcon(graphics, entry, enabled, y);

		String label = displayName(entry);
		// The namespace is prefixed only when the group holds entries from more than one
		// namespace, so entries that share a mod id stay distinguishable.
		if (group.multipleNamespaces) {
			label = formatWords(entry.namespace()) + "  |  " + label;
		}
		int labelX = this.contentLeft + ENTRY_LABEL_X_OFFSET;
		// The label ends one gap before the light slider, with at least 20 px allowed.
		int labelWidth = Math.max(20, this.entryLightLevelSliderX() - labelX - BUTTON_GAP);
		label = fitText(label, labelWidth);
		graphics.method_51439(this.field_22793, literal(label), labelX, y + 7, textColor, false);
	}

	/**
	 * Entries without a block state get no frame or icon. The half-pixel offset of method_46416 is
	 * bracketed by method_22903 and method_22909, so it applies only to this icon.
	 */
	private void renderEntryPreviewIcon(class_332 graphics, GeoAssetIndex.Entry entry, boolean enabled, int y) {
		class_2680 state = this.previewBlockState(entry);
		if (state == null) {
			return;
		}

		int iconX = this.contentLeft + PREVIEW_ICON_X_OFFSET;
		int iconY = this.previewIconY(y);

		graphics.method_51448().method_22903();
		graphics.method_51448().method_46416(0.0F, PREVIEW_ICON_VERTICAL_OFFSET, 0.0F);
		this.renderPreviewFrame(graphics, iconX, iconY);
		this.renderItemPreview(graphics, state, iconX, iconY);
		graphics.method_51448().method_22909();
	}

	private void renderItemPreview(class_332 graphics, class_2680 state, int iconX, int iconY) {
		class_1799 stack = new class_1799(state.method_26204().method_8389());
		// If the block gives an empty stack, the frame still shows but no item is drawn inside it.
		if (stack.method_7960()) {
			return;
		}

		graphics.method_51427(stack, iconX + PREVIEW_ITEM_PADDING, iconY + PREVIEW_ITEM_PADDING);
	}

	private void renderPreviewFrame(class_332 graphics, int iconX, int iconY) {
		// A dark square first, then four 1 px border lines drawn over its edges.
		this.fillRect(graphics, iconX, iconY, iconX + PREVIEW_ICON_SIZE, iconY + PREVIEW_ICON_SIZE, 0xFF050505);
		this.fillRect(graphics, iconX, iconY, iconX + PREVIEW_ICON_SIZE, iconY + 1, 0xFF2D2D2D);
		this.fillRect(graphics, iconX, iconY + PREVIEW_ICON_SIZE - 1, iconX + PREVIEW_ICON_SIZE, iconY + PREVIEW_ICON_SIZE, 0xFF2D2D2D);
		this.fillRect(graphics, iconX, iconY, iconX + 1, iconY + PREVIEW_ICON_SIZE, 0xFF2D2D2D);
		this.fillRect(graphics, iconX + PREVIEW_ICON_SIZE - 1, iconY, iconX + PREVIEW_ICON_SIZE, iconY + PREVIEW_ICON_SIZE, 0xFF2D2D2D);
	}

	private void renderScrollBar(class_332 graphics) {
		int trackLeft = this.contentLeft + this.contentWidth - SCROLLBAR_WIDTH;
		int trackHeight = Math.max(1, this.listBottom - this.listTop);
		this.fillRect(graphics, trackLeft, this.listTop, trackLeft + SCROLLBAR_WIDTH, this.listBottom, 0xFF202020);

		// Example: a 220 px track and a 55 px thumb leave 165 px of travel, so at scroll 15 of 30
		// the thumb top is 82 px below listTop. Integer maths rounds down.
		int thumbHeight = this.scrollbarThumbHeight(trackHeight);
		int thumbTop = this.listTop;
		if (this.maxScrollIndex > 0) {
			int travel = Math.max(0, trackHeight - thumbHeight);
			thumbTop += travel * this.scrollIndex / this.maxScrollIndex;
		}
		int thumbColor = this.draggingScrollbar ? 0xFFFFFFFF : 0xFFB0B0B0;
		this.fillRect(graphics, trackLeft, thumbTop, trackLeft + SCROLLBAR_WIDTH, thumbTop + thumbHeight, thumbColor);
	}

	private void renderConfirmationOverlay(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		PendingConfirmation confirmation = this.pendingConfirmation;
		if (confirmation == null) {
			return;
		}

		// The modal buttons are drawn again after the dim fill and the modal box, because those
		// fills are drawn over the widgets the base rendering already drew.
		this.fillRect(graphics, 0, 0, this.field_22789, this.field_22790, 0xB8000000);
		this.fillRect(graphics, this.modalLeft - 2, this.modalTop - 2, this.modalLeft + this.modalWidth + 2, this.modalTop + MODAL_HEIGHT + 2, 0xFF707070);
		this.fillRect(graphics, this.modalLeft, this.modalTop, this.modalLeft + this.modalWidth, this.modalTop + MODAL_HEIGHT, 0xFF202020);
		graphics.method_27534(this.field_22793, literal(confirmation.title), this.field_22789 / 2, this.modalTop + 16, 0xFFFFFF);
		graphics.method_27534(this.field_22793, literal(confirmation.firstLine), this.field_22789 / 2, this.modalTop + 43, 0xD0D0D0);
		graphics.method_27534(this.field_22793, literal(confirmation.secondLine), this.field_22789 / 2, this.modalTop + 58, 0xAFAFAF);
		this.modalConfirmButton.method_25394(graphics, mouseX, mouseY, partialTick);
		this.modalCancelButton.method_25394(graphics, mouseX, mouseY, partialTick);
	}

	private void fillRect(class_332 graphics, int left, int top, int right, int bottom, int color) {
		graphics.method_25294(left, top, right, bottom, color);
	}

	private int previewIconY(int rowY) {
		int rowContentHeight = ROW_HEIGHT - 1;
		// Centres the 20 px icon in the 21 px row content above the row gap; (21 - 20) / 2 is 0,
		// so the icon starts at the row top before the half-pixel shift.
		return rowY + (rowContentHeight - PREVIEW_ICON_SIZE) / 2;
	}

	/**
	 * Only BLOCK-type entries get a preview. A lookup that returns class_2246.field_10124 counts
	 * as no block unless the entry id is exactly "minecraft:air".
	 */
	private class_2680 previewBlockState(GeoAssetIndex.Entry entry) {
		if (entry.type() != GeoAssetIndex.EntryType.BLOCK) {
			return null;
		}

		class_2960 id = createLocation(entry.id());
		class_2248 block = class_7923.field_41175.method_10223(id);
		if (block == class_2246.field_10124 && !"minecraft:air".equals(entry.id())) {
			return null;
		}

		return block.method_9564();
	}

	/**
	 * The thumb height matches the visible share of the rows, but is never under 18 px. It fills
	 * the whole track when there is nothing to scroll. Example: 220 * 10 / 40 gives 55.
	 */
	private int scrollbarThumbHeight(int trackHeight) {
		if (this.displayRows.isEmpty() || this.maxScrollIndex <= 0) {
			return trackHeight;
		}
		return Math.max(18, trackHeight * this.visibleRowCount / this.displayRows.size());
	}

	private String createSummaryText() {
		// "matches" counts only entries that pass search and filter, while the on and off counts
		// cover all entries whatever the filter; for example "12 matches | 30 on | 5 off".
		int enabledCount = this.enabledEntryCount();
		int disabledCount = this.allEntries.size() - enabledCount;
		return this.matchingEntryCount + " matches | " + enabledCount + " on | " + disabledCount + " off";
	}

	private int enabledEntryCount() {
		int enabled = 0;
		for (GeoAssetIndex.Entry entry : this.allEntries) {
			if (!this.disabledEntries.contains(entry.id())) {
				enabled++;
			}
		}
		return enabled;
	}

	private int enabledEntryCount(ModGroup group) {
		int enabled = 0;
		for (GeoAssetIndex.Entry entry : group.entries) {
			if (!this.disabledEntries.contains(entry.id())) {
				enabled++;
			}
		}
		return enabled;
	}

	/**
	 * Hit-tests the default slider against the geometry stored by method_25426. It requires no
	 * dialog to be open and the slider's field_22764 to be set.
	 */
	private boolean isMouseOverDefaultLightSlider(double mouseX, double mouseY) {
		return this.pendingConfirmation == null
			&& this.defaultLightLevelSlider != null
			&& this.defaultLightLevelSlider.field_22764
			&& mouseX >= this.defaultLightSliderX
			&& mouseX < this.defaultLightSliderX + this.defaultLightSliderWidth
			&& mouseY >= this.defaultLightSliderY
			&& mouseY < this.defaultLightSliderY + ROW_BUTTON_HEIGHT;
	}

	private List<class_2561> defaultLightTooltipLines() {
		return List.of(
			literal("Default Emissive Light Level"),
			literal("Ores set to Light: Default use this value.")
		);
	}

	private void renderDefaultLightTooltip(class_332 graphics, int mouseX, int mouseY) {
		if (!this.isMouseOverDefaultLightSlider(mouseX, mouseY)) {
			return;
		}

		List<class_2561> lines = this.defaultLightTooltipLines();
		// The tooltip is as wide as its wider line plus 12, and 31 px tall: two 9 px lines, a 3 px
		// gap and 10 px of padding.
		int tooltipWidth = Math.max(this.field_22793.method_27525(lines.get(0)),
			this.field_22793.method_27525(lines.get(1))) + 12;
		int tooltipLineGap = 3;
		// 9 is the font line height
		int tooltipHeight = 9 * 2 + tooltipLineGap + 10;
		// The X position is clamped so the tooltip stays at least 6 px from both screen edges when
		// it fits. It sits 6 px below the slider.
		int tooltipX = class_3532.method_15340(this.defaultLightSliderX, 6, Math.max(6, this.field_22789 - tooltipWidth - 6));
		int tooltipY = this.defaultLightSliderY + ROW_BUTTON_HEIGHT + 6;

		graphics.method_51448().method_22903();
		// The tooltip is drawn with an offset of 400 on the third axis of method_46416, bracketed
		// by method_22903 and method_22909, so the offset applies only to the tooltip drawing.
		graphics.method_51448().method_46416(0.0F, 0.0F, 400.0F);
		this.fillRect(graphics, tooltipX - 1, tooltipY - 1, tooltipX + tooltipWidth + 1, tooltipY + tooltipHeight + 1, 0xFF500080);
		this.fillRect(graphics, tooltipX, tooltipY, tooltipX + tooltipWidth, tooltipY + tooltipHeight, 0xFF100010);
		graphics.method_51439(this.field_22793, lines.get(0), tooltipX + 6, tooltipY + 4, 0xFFFFFFFF, false);
		graphics.method_51439(this.field_22793, lines.get(1), tooltipX + 6, tooltipY + 4 + 9 + tooltipLineGap, 0xFFD0D0D0, false);
		graphics.method_51448().method_22909();
	}

	/**
	 * Text that fits is returned unchanged. Otherwise the longest prefix whose width plus "..."
	 * fits is kept, and if not even one character fits the result is just "...". Every candidate
	 * prefix is measured again, so the cost grows with the text length.
	 */
	private String fitText(String text, int maxWidth) {
		if (this.field_22793.method_1727(text) <= maxWidth) {
			return text;
		}

		String ellipsis = "...";
		int ellipsisWidth = this.field_22793.method_1727(ellipsis);
		StringBuilder result = new StringBuilder();
		for (int index = 0; index < text.length(); index++) {
			String candidate = result.toString() + text.charAt(index);
			if (this.field_22793.method_1727(candidate) + ellipsisWidth > maxWidth) {
				break;
			}
			result.append(text.charAt(index));
		}
		return result.append(ellipsis).toString();
	}

	private void returnToParent() {
		class_310.method_1551().method_1507(this.parent);
	}

	private DefaultLightLevelSlider addDefaultLightLevelSlider(int x, int y, int width) {
		DefaultLightLevelSlider slider = this.method_37063(new DefaultLightLevelSlider(x, y, width, ROW_BUTTON_HEIGHT));
		this.mainWidgets.add(slider);
		return slider;
	}

	private EntryLightLevelSlider addEntryLightLevelSlider(int x, int y, int width, int slot) {
		EntryLightLevelSlider slider = this.method_37063(new EntryLightLevelSlider(x, y, width, ROW_BUTTON_HEIGHT, slot));
		this.mainWidgets.add(slider);
		return slider;
	}

	/**
	 * Main buttons are CONTROL_HEIGHT tall and row buttons ROW_BUTTON_HEIGHT; both kinds go into
	 * mainWidgets so a dialog locks them.
	 */
	private class_4185 addMainButton(int x, int y, int width, class_2561 text, class_4185.class_4241 onPress) {
		class_4185 button = this.addButton(x, y, width, CONTROL_HEIGHT, text, onPress);
		this.mainWidgets.add(button);
		return button;
	}

	private class_4185 addRowButton(int x, int y, int width, class_2561 text, class_4185.class_4241 onPress) {
		class_4185 button = this.addButton(x, y, width, ROW_BUTTON_HEIGHT, text, onPress);
		this.mainWidgets.add(button);
		return button;
	}

	/**
	 * Buttons made through this overload are not put in mainWidgets, which is how the modal
	 * buttons escape the dialog lock.
	 */
	private class_4185 addButton(int x, int y, int width, class_2561 text, class_4185.class_4241 onPress) {
		return this.addButton(x, y, width, CONTROL_HEIGHT, text, onPress);
	}

	private class_4185 addButton(int x, int y, int width, int height, class_2561 text, class_4185.class_4241 onPress) {
		return this.method_37063(class_4185.method_46430(text, onPress).method_46434(x, y, width, height).method_46431());
	}

	/**
	 * Entries are bucketed by the mod id that config.requiredModId returns, and the namespaces
	 * seen in each bucket are recorded to set multipleNamespaces. Each group's entries are sorted
	 * by display name and id. The "minecraft" group always comes first, then the rest by display
	 * name and id.
	 */
	private static List<ModGroup> buildModGroups(List<GeoAssetIndex.Entry> entries, GeoConfig config) {
		Map<String, List<GeoAssetIndex.Entry>> groupedEntries = new TreeMap<>();
		Map<String, Set<String>> groupedNamespaces = new TreeMap<>();
		for (GeoAssetIndex.Entry entry : entries) {
			String modId = config.requiredModId(entry.namespace());
			groupedEntries.computeIfAbsent(modId, ignored -> new ArrayList<>()).add(entry);
			groupedNamespaces.computeIfAbsent(modId, ignored -> new TreeSet<>()).add(entry.namespace());
		}

		List<ModGroup> groups = new ArrayList<>();
		for (Map.Entry<String, List<GeoAssetIndex.Entry>> groupedEntry : groupedEntries.entrySet()) {
			String modId = groupedEntry.getKey();
			List<GeoAssetIndex.Entry> modEntries = groupedEntry.getValue();
			modEntries.sort(Comparator.comparing(GeoConfigScreen::displayName).thenComparing(GeoAssetIndex.Entry::id));
			String displayName = formatWords(modId);
			String searchableText = (modId + " " + displayName).toLowerCase(Locale.ROOT);
			boolean multipleNamespaces = groupedNamespaces.get(modId).size() > 1;
			groups.add(new ModGroup(modId, displayName, searchableText, modEntries, multipleNamespaces));
		}

		groups.sort(Comparator.comparingInt((ModGroup group) -> MINECRAFT_MOD_ID.equals(group.id) ? 0 : 1)
			.thenComparing(group -> group.displayName)
			.thenComparing(group -> group.id));
		return groups;
	}

	/**
	 * An id without a colon gets the "minecraft" namespace with the whole id as its path, so
	 * "copper_ore" becomes minecraft:copper_ore.
	 */
	private static class_2960 createLocation(String id) {
		int separator = id.indexOf(':');
		String namespace = separator < 0 ? MINECRAFT_MOD_ID : id.substring(0, separator);
		String path = separator < 0 ? id : id.substring(separator + 1);
		return class_2960.method_60655(namespace, path);
	}

	private static class_2561 literal(String text) {
		return class_2561.method_43470(text);
	}

	private static String displayName(GeoAssetIndex.Entry entry) {
		String path = entry.path();
		if (path.startsWith("@texture/")) {
			path = path.substring("@texture/".length());
		}
		int slash = path.lastIndexOf('/');
		if (slash >= 0) {
			path = path.substring(slash + 1);
		}
		return formatWords(path);
	}

	/**
	 * Underscores, hyphens and dots become spaces, runs of whitespace collapse to one space, and
	 * each word's first character is uppercased, with the rest left as they are. Example:
	 * "deep__iron-ore" becomes "Deep Iron Ore".
	 */
	private static String formatWords(String value) {
		String normalized = value.replace('_', ' ').replace('-', ' ').replace('.', ' ');
		StringBuilder result = new StringBuilder(normalized.length());
		boolean capitalizeNext = true;
		for (int index = 0; index < normalized.length(); index++) {
			char character = normalized.charAt(index);
			if (Character.isWhitespace(character)) {
				if (!result.isEmpty() && result.charAt(result.length() - 1) != ' ') {
					result.append(' ');
				}
				capitalizeNext = true;
				continue;
			}
			result.append(capitalizeNext ? Character.toUpperCase(character) : character);
			capitalizeNext = false;
		}
		return result.toString().trim();
	}

	/**
	 * Null or whitespace-only input gives the empty string, which refreshDisplayRows treats as not
	 * searching.
	 */
	private static String normalizeSearch(String search) {
		return search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
	}

	/**
	 * next cycles the three modes in declaration order, wrapping from DISABLED back to ALL;
	 * matches lets ALL pass every entry and the other two pass only entries in their state.
	 */
	private enum FilterMode {
		ALL("All"),
		ENABLED("Enabled"),
		DISABLED("Disabled");

		private final String displayName;

		FilterMode(String displayName) {
			this.displayName = displayName;
		}

		private FilterMode next() {
			if (this == ALL) {
				return ENABLED;
			}
			if (this == ENABLED) {
				return DISABLED;
			}
			return ALL;
		}

		private boolean matches(boolean enabled) {
			return this == ALL || (this == ENABLED && enabled) || (this == DISABLED && !enabled);
		}
	}

	/**
	 * searchableText is the lowercased id and display name, which a group-level search hit is
	 * tested against.
	 */
	private record ModGroup(
		String id,
		String displayName,
		String searchableText,
		List<GeoAssetIndex.Entry> entries,
		boolean multipleNamespaces
	) {
	}

	/**
	 * Header rows carry a null entry, so code must check groupHeader before reading entry.
	 */
	private record DisplayRow(ModGroup group, GeoAssetIndex.Entry entry, boolean groupHeader) {
		private static DisplayRow group(ModGroup group) {
			return new DisplayRow(group, null, true);
		}

		private static DisplayRow entry(ModGroup group, GeoAssetIndex.Entry entry) {
			return new DisplayRow(group, entry, false);
		}
	}

	/**
	 * The action runs only after the dialog has been cleared, from confirmPendingAction.
	 */
	private record PendingConfirmation(String title, String firstLine, String secondLine, String confirmLabel, Runnable action) {
	}

	/**
	 * Maps the base slider's continuous value between 0 and 1 onto whole indices 0..maximumIndex,
	 * and lets subclasses decide what applying an index does.
	 */
	private abstract class DiscreteLightSlider extends class_357 {
		private final int maximumIndex;

		private DiscreteLightSlider(int x, int y, int width, int height, int maximumIndex, int initialIndex) {
			super(x, y, width, height, GeoConfigScreen.literal(""), normalizedSliderValue(initialIndex, maximumIndex));
			this.maximumIndex = maximumIndex;
		}

		/**
		 * Rounds to the nearest step. Example: a value of 0.53 with maximum 16 gives round(8.48),
		 * which is 8.
		 */
		protected final int selectedIndex() {
			return class_3532.method_15340((int)Math.round(this.field_22753 * this.maximumIndex), 0, this.maximumIndex);
		}

		/**
		 * Stores a clamped index and relabels but does not apply it. Callers that need the change
		 * applied must call applySelectedIndex themselves.
		 */
		protected final void setSelectedIndex(int index) {
			this.field_22753 = normalizedSliderValue(index, this.maximumIndex);
			this.method_25346();
		}

		protected final void snapToSelectedIndex() {
			this.field_22753 = normalizedSliderValue(this.selectedIndex(), this.maximumIndex);
		}

		protected abstract void applySelectedIndex(int index);

		/**
		 * Rounds the dragged value to the nearest index and snaps the slider onto that step. The
		 * index is applied before relabelling, so labels that read the screen's stored values are
		 * up to date.
		 */
		@Override
		protected final void method_25344() {
			int index = this.selectedIndex();
			this.snapToSelectedIndex();
			this.applySelectedIndex(index);
			this.method_25346();
		}

		@Override
		public boolean method_25404(int keyCode, int scanCode, int modifiers) {
			// Each arrow key moves exactly one index while the slider is active; an open dialog
			// makes it inactive. A step past either end is absorbed by the clamp in
			// normalizedSliderValue, so -1 stays at 0 and that value is still applied.
			if (this.field_22763 && keyCode == GLFW.GLFW_KEY_LEFT) {
				this.setSelectedIndex(this.selectedIndex() - 1);
				this.applySelectedIndex(this.selectedIndex());
				// Relabels a second time because setSelectedIndex relabelled before the index was
				// applied, and the default slider's label reads the screen's stored level.
				this.method_25346();
				return true;
			}

			if (this.field_22763 && keyCode == GLFW.GLFW_KEY_RIGHT) {
				this.setSelectedIndex(this.selectedIndex() + 1);
				this.applySelectedIndex(this.selectedIndex());
				this.method_25346();
				return true;
			}

			return super.method_25404(keyCode, scanCode, modifiers);
		}
	}

	/**
	 * A non-positive maximum gives 0. Otherwise the index is clamped into range and divided by the
	 * maximum; for example index 8 of 16 gives 0.5.
	 */
	private static double normalizedSliderValue(int index, int maximumIndex) {
		if (maximumIndex <= 0) {
			return 0.0;
		}
		return (double)class_3532.method_15340(index, 0, maximumIndex) / maximumIndex;
	}

	/**
	 * Uses 16 steps where the index equals the light level 0..15. Applying a level refreshes the
	 * visible rows, and syncFromConfig pulls the screen's working value back into the slider.
	 */
	private final class DefaultLightLevelSlider extends DiscreteLightSlider {
		private DefaultLightLevelSlider(int x, int y, int width, int height) {
			super(x, y, width, height, 15, GeoConfigScreen.this.defaultEmissiveLightLevel);
			this.method_25346();
		}

		private void syncFromConfig() {
			this.setSelectedIndex(GeoConfigScreen.this.defaultEmissiveLightLevel);
		}

		@Override
		protected void method_25346() {
			this.method_25355(GeoConfigScreen.literal("Default Light: " + GeoConfigScreen.this.defaultEmissiveLightLevel));
		}

		@Override
		protected void applySelectedIndex(int index) {
			GeoConfigScreen.this.defaultEmissiveLightLevel = class_3532.method_15340(index, 0, 15);
			GeoConfigScreen.this.updateVisibleRows();
		}
	}

	/**
	 * One slider per visible slot, rebound by updateVisibleRows to whichever entry the slot
	 * currently shows. It starts at index 0 with no entry bound.
	 */
	private final class EntryLightLevelSlider extends DiscreteLightSlider {
		private final int slot;
		private String entryId;

		private EntryLightLevelSlider(int x, int y, int width, int height, int slot) {
			super(x, y, width, height, 16, 0);
			this.slot = slot;
			this.method_25346();
		}

		// Index 0 means "use the default level"; indices 1..16 map to light levels 0..15.
		private void bindEntry(String entryId) {
			this.entryId = entryId;
			Integer configured = GeoConfigScreen.this.emissiveLightLevels.get(entryId);
			this.setSelectedIndex(configured == null ? 0 : class_3532.method_15340(configured, 0, 15) + 1);
		}

		@Override
		protected void method_25346() {
			int index = this.selectedIndex();
			// Example: a stored override of 7 binds to index 8 and reads "Light: 7".
			this.method_25355(GeoConfigScreen.literal(index == 0 ? "Light: Default" : "Light: " + (index - 1)));
		}

		/**
		 * Writes only when the slot still shows the bound entry, so a slider left on an id the
		 * slot no longer shows changes nothing. Index 0 removes the override, and any other index
		 * stores index minus one.
		 */
		@Override
		protected void applySelectedIndex(int index) {
			if (this.entryId == null || this.slot < 0 || this.slot >= GeoConfigScreen.this.visibleRows.length) {
				return;
			}

			DisplayRow row = GeoConfigScreen.this.visibleRows[this.slot];
			if (row == null || row.groupHeader || !this.entryId.equals(row.entry.id())) {
				return;
			}

			if (index == 0) {
				GeoConfigScreen.this.emissiveLightLevels.remove(this.entryId);
			} else {
				GeoConfigScreen.this.emissiveLightLevels.put(this.entryId, class_3532.method_15340(index - 1, 0, 15));
			}
		}
	}
}
