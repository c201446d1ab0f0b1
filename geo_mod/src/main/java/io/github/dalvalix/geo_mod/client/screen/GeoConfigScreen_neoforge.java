/*
 * Builds a scrollable settings screen over the entries from
 * GeoPackService_neoforge.availableConfigEntries(), where the player turns each entry on or off
 * and sets a per-entry or default emissive light level. The constructor loads the config and keeps
 * two copies: an untouched snapshot and a working copy that the controls edit. It also groups the
 * entries by the mod id the config maps each namespace to. Every change to search, filter,
 * collapse or enabled state goes through refreshDisplayRows, which rebuilds a flat row list and
 * pushes it into a fixed pool of per-slot widgets that init creates. Bulk actions, and closing
 * with edits, go through a modal confirmation, and only Done writes the working copy to disk and
 * applies it.
 */
package io.github.dalvalix.geo_mod.client.screen;

import io.github.dalvalix.geo_mod.config.GeoConfig_neoforge;
import io.github.dalvalix.geo_mod.resource.GeoAssetIndex_neoforge;
import io.github.dalvalix.geo_mod.resource.GeoPackService_neoforge;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.lwjgl.glfw.GLFW;

public final class GeoConfigScreen_neoforge extends Screen {
    private static final Component TITLE = literal("Glowing Emissive Ores Definitive Edition");
    private static final String MINECRAFT_MOD_ID = "minecraft";

    private static final int MAX_CONTENT_WIDTH = 820;
    private static final int MIN_MARGIN = 12;
    private static final int CONTROL_HEIGHT = 20;
    private static final int ROW_HEIGHT = 22;
    /**
     * Per-row buttons and sliders are 19 pixels tall, one less than the row's painted area, so a
     * 1-pixel offset from rowButtonY centers them in a 22-pixel row.
     */
    private static final int ROW_BUTTON_HEIGHT = ROW_HEIGHT - 3;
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
    /**
     * Works out to 2: a 16-pixel item drawn inside a 20-pixel frame is inset 2 pixels on each
     * side.
     */
    private static final int PREVIEW_ITEM_PADDING = (PREVIEW_ICON_SIZE - PREVIEW_ITEM_SIZE) / 2;
    private static final float PREVIEW_ICON_VERTICAL_OFFSET = 0.5F;
    private static final int PREVIEW_ICON_X_OFFSET = 20;
    private static final int ENTRY_INDICATOR_X_OFFSET = 8;
    private static final int ENTRY_LABEL_X_OFFSET = 44;

    /**
     * These static fields outlive a single screen instance, so search text, filter, scroll
     * position and collapsed groups carry over to the next time the screen is opened in the same
     * session; rememberedStateInitialized tells restoreRememberedScreenState whether anything has
     * been stored yet.
     */
    private static boolean rememberedStateInitialized;
    private static String rememberedSearchText = "";
    private static FilterMode_neoforge rememberedFilterMode = FilterMode_neoforge.ALL;
    private static int rememberedScrollIndex;
    private static final Set<String> rememberedCollapsedGroups = new TreeSet<>();

    private final Screen parent;
    private final boolean pauseSingleplayerAudio;
    /**
     * Snapshot of the config as loaded; hasUnsavedChanges compares it against the working copies
     * below to decide whether Done must save and whether Cancel must ask first.
     */
    private final Set<String> originalDisabledEntries;
    private final int originalDefaultEmissiveLightLevel;
    private final Map<String, Integer> originalEmissiveLightLevels;
    private final Map<String, String> namespaceModOverrides;
    /**
     * Working copy of disabled entry ids; an entry is enabled exactly when its id is absent from
     * this set.
     */
    private final Set<String> disabledEntries;
    private int defaultEmissiveLightLevel;
    /**
     * Per-entry light overrides keyed by entry id; an entry with no key here uses
     * defaultEmissiveLightLevel.
     */
    private final Map<String, Integer> emissiveLightLevels;
    private final List<GeoAssetIndex_neoforge.Entry_neoforge> allEntries;
    private final List<ModGroup_neoforge> modGroups;
    private final Set<String> collapsedGroups = new TreeSet<>();
    /**
     * Flat list of group headers and entry rows after search, filter and collapse are applied; the
     * list area shows a window of it starting at scrollIndex.
     */
    private final List<DisplayRow_neoforge> displayRows = new ArrayList<>();
    /**
     * Every widget that must be hidden and disabled while a confirmation dialog is open; the
     * search box and the two modal buttons are kept out of it and handled on their own.
     */
    private final List<AbstractWidget> mainWidgets = new ArrayList<>();
    /**
     * The next four lists hold one widget per visible slot, indexed by slot, and are reused as the
     * list scrolls instead of being recreated per row.
     */
    private final List<Button> entryToggleButtons = new ArrayList<>();
    private final List<EntryLightLevelSlider_neoforge> entryLightLevelSliders = new ArrayList<>();
    private final List<Button> groupEnableButtons = new ArrayList<>();
    private final List<Button> groupDisableButtons = new ArrayList<>();

    private EditBox searchBox;
    private Button filterButton;
    private DefaultLightLevelSlider_neoforge defaultLightLevelSlider;
    private Button enableAllButton;
    private Button disableAllButton;
    private Button modalConfirmButton;
    private Button modalCancelButton;
    /**
     * Row shown in each slot after the last updateVisibleRows, or null for an empty slot; button
     * callbacks look up their row here by slot index.
     */
    private DisplayRow_neoforge[] visibleRows = new DisplayRow_neoforge[0];
    private FilterMode_neoforge filterMode = FilterMode_neoforge.ALL;
    private String searchText = "";
    /**
     * Non-null while a confirmation dialog is open; most input handlers and widget states check
     * it.
     */
    private PendingConfirmation_neoforge pendingConfirmation;

    private int contentLeft;
    private int contentWidth;
    private int controlY;
    private int summaryY;
    private int listTop;
    private int listBottom;
    private int rowWidth;
    private int footerY;
    private int visibleRowCount;
    private int scrollIndex;
    private int maxScrollIndex;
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

    public GeoConfigScreen_neoforge(Screen parent) {
        this(parent, false);
    }

    public GeoConfigScreen_neoforge(Screen parent, boolean pauseSingleplayerAudio) {
        this(parent, GeoConfig_neoforge.load(GeoPackService_neoforge.configPath()), pauseSingleplayerAudio);
    }

    /**
     * Copies every collection from the loaded config, so edits on this screen never touch the
     * config object until saveAndClose loads a fresh one. allEntries is sorted by namespace,
     * display name, then id for the global bulk actions and counts, while each group later
     * re-sorts its own entries.
     */
    private GeoConfigScreen_neoforge(Screen parent, GeoConfig_neoforge config, boolean pauseSingleplayerAudio) {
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
        this.allEntries = new ArrayList<>(GeoPackService_neoforge.availableConfigEntries());
        this.allEntries.sort(Comparator.comparing(GeoAssetIndex_neoforge.Entry_neoforge::namespace)
                .thenComparing(GeoConfigScreen_neoforge::displayName)
                .thenComparing(GeoAssetIndex_neoforge.Entry_neoforge::id));
        this.modGroups = buildModGroups(allEntries, config);
        restoreRememberedScreenState();
    }

    /**
     * On the very first open in a session, every group starts collapsed when there are at least
     * two groups, and a single group stays expanded. Later opens restore the remembered collapsed
     * ids, dropping any that no longer match a current group. Scroll index is only floored at 0
     * here, because refreshDisplayRows clamps it to the real maximum once rows exist.
     */
    private void restoreRememberedScreenState() {
        this.searchText = rememberedSearchText == null ? "" : rememberedSearchText;
        this.filterMode = rememberedFilterMode == null ? FilterMode_neoforge.ALL : rememberedFilterMode;
        this.scrollIndex = Math.max(0, rememberedScrollIndex);

        if (rememberedStateInitialized) {
            Set<String> currentGroupIds = new TreeSet<>();

            for (ModGroup_neoforge group : modGroups) {
                currentGroupIds.add(group.id);
            }

            for (String groupId : rememberedCollapsedGroups) {
                if (currentGroupIds.contains(groupId)) {
                    collapsedGroups.add(groupId);
                }
            }

            return;
        }

        if (modGroups.size() > 1) {
            for (ModGroup_neoforge group : modGroups) {
                collapsedGroups.add(group.id);
            }
        }
    }

    /**
     * Called after every refresh and scroll so the static copy always matches what is on screen.
     */
    private void rememberScreenState() {
        rememberedStateInitialized = true;
        rememberedSearchText = searchText == null ? "" : searchText;
        rememberedFilterMode = filterMode == null ? FilterMode_neoforge.ALL : filterMode;
        rememberedScrollIndex = Math.max(0, scrollIndex);
        rememberedCollapsedGroups.clear();
        rememberedCollapsedGroups.addAll(collapsedGroups);
    }

    /**
     * Can run more than once for the same instance, so the per-slot and main widget lists are
     * emptied first to avoid holding widgets from the earlier layout.
     */
    @Override
    protected void init() {
        mainWidgets.clear();
        entryToggleButtons.clear();
        entryLightLevelSliders.clear();
        groupEnableButtons.clear();
        groupDisableButtons.clear();
        draggingScrollbar = false;
        // The paused flag inside this call keeps a second init from pausing audio again.
        pauseSingleplayerAudioIfNeeded();

        // Content is centered and capped at 820 pixels, with at least 180 pixels even on very
        // narrow windows. For example, a 854-pixel window gives contentWidth = min(820, 830) = 820
        // and contentLeft = 17, and rowWidth = 808 leaves room for the scrollbar.
        int availableWidth = Math.max(180, width - MIN_MARGIN * 2);
        contentWidth = Math.min(MAX_CONTENT_WIDTH, availableWidth);
        contentLeft = (width - contentWidth) / 2;
        rowWidth = contentWidth - SCROLLBAR_WIDTH - 5;
        controlY = 31;
        compactControls = contentWidth < 500;

        int searchBoxX = contentLeft;
        int searchBoxWidth;
        int filterButtonWidth;
        int filterButtonX;

        // The two branches differ only in filter button width: below 500 pixels of content it
        // shrinks toward a quarter of the width, with 80 pixels as the floor. At 300 pixels that
        // gives max(80, 75) = 80; at 400 it gives min(96, 100) = 96, the same as wide mode.
        if (compactControls) {
            filterButtonWidth = Math.min(FILTER_BUTTON_WIDTH, Math.max(80, contentWidth / 4));
            searchBoxWidth = contentWidth - filterButtonWidth - BUTTON_GAP;
            filterButtonX = searchBoxX + searchBoxWidth + BUTTON_GAP;
        } else {
            filterButtonWidth = FILTER_BUTTON_WIDTH;
            searchBoxWidth = contentWidth - filterButtonWidth - BUTTON_GAP;
            filterButtonX = searchBoxX + searchBoxWidth + BUTTON_GAP;
        }

        summaryY = controlY + CONTROL_HEIGHT + 10;

        // Summary row controls are laid out right to left: the two bulk buttons flush to the right
        // edge, then the default light slider to their left, leaving the rest for the summary
        // text.
        int summaryButtonY = rowButtonY(summaryY);
        defaultLightSliderWidth = summaryDefaultLightSliderWidth();
        int bulkButtonWidth = summaryBulkButtonWidth(defaultLightSliderWidth);
        int enableAllButtonX = summaryEnableAllButtonX(bulkButtonWidth);
        int disableAllButtonX = enableAllButtonX + bulkButtonWidth + BUTTON_GAP;
        defaultLightSliderX = enableAllButtonX - BUTTON_GAP - defaultLightSliderWidth;
        defaultLightSliderY = summaryButtonY;

        listTop = summaryY + ROW_HEIGHT + 8;

        searchBox = new EditBox(font, searchBoxX, controlY, searchBoxWidth, CONTROL_HEIGHT, literal("Search"));
        searchBox.setMaxLength(128);
        searchBox.setValue(searchText);
        // Each keystroke resets scrolling to the top, because the old index may point past the
        // shorter filtered list.
        searchBox.setResponder(value -> {
            searchText = value;
            scrollIndex = 0;
            refreshDisplayRows();
        });
        addRenderableWidget(searchBox);

        filterButton = addMainButton(filterButtonX, controlY, (contentLeft + contentWidth) - filterButtonX, literal(""), button -> cycleFilterMode());
        defaultLightLevelSlider = addDefaultLightLevelSlider(defaultLightSliderX, defaultLightSliderY, defaultLightSliderWidth);
        enableAllButton = addRowButton(enableAllButtonX, summaryButtonY, bulkButtonWidth, literal("Enable All"), button -> requestGlobalBulkAction(true));
        disableAllButton = addRowButton(disableAllButtonX, summaryButtonY, bulkButtonWidth, literal("Disable All"), button -> requestGlobalBulkAction(false));

        // The list height is whatever lies between listTop and 8 pixels above the footer, rounded
        // down to whole rows, with at least one row. For example, a height of 480 gives footerY =
        // 450 and listTop = 91, so (450 - 8 - 91) / 22 = 15 rows and listBottom = 421.
        footerY = height - CONTROL_HEIGHT - 10;
        int availableListHeight = Math.max(ROW_HEIGHT, footerY - 8 - listTop);
        visibleRowCount = Math.max(1, availableListHeight / ROW_HEIGHT);
        listBottom = listTop + visibleRowCount * ROW_HEIGHT;
        visibleRows = new DisplayRow_neoforge[visibleRowCount];

        // Each slot gets all four kinds of row widget stacked at the same y, all hidden;
        // updateVisibleRows later shows either the entry pair or the group pair. The callbacks
        // capture the slot number, not a row, so they act on whatever row occupies that slot when
        // clicked.
        for (int slot = 0; slot < visibleRowCount; slot++) {
            int rowSlot = slot;
            int rowY = listTop + slot * ROW_HEIGHT;

            Button entryToggle = addRowButton(entryToggleButtonX(), rowButtonY(rowY), TOGGLE_WIDTH, literal(""), button -> activateVisibleRow(rowSlot));
            entryToggle.visible = false;
            entryToggleButtons.add(entryToggle);

            EntryLightLevelSlider_neoforge entryLightLevel = addEntryLightLevelSlider(entryLightLevelSliderX(), rowButtonY(rowY), LIGHT_LEVEL_WIDTH, rowSlot);
            entryLightLevel.visible = false;
            entryLightLevelSliders.add(entryLightLevel);

            Button groupEnable = addRowButton(groupEnableButtonX(), rowButtonY(rowY), GROUP_BULK_BUTTON_WIDTH, literal("Enable"), button -> requestGroupBulkAction(rowSlot, true));
            groupEnable.visible = false;
            groupEnableButtons.add(groupEnable);

            Button groupDisable = addRowButton(groupDisableButtonX(), rowButtonY(rowY), GROUP_BULK_BUTTON_WIDTH, literal("Disable"), button -> requestGroupBulkAction(rowSlot, false));
            groupDisable.visible = false;
            groupDisableButtons.add(groupDisable);
        }

        // Order matters: the modal buttons must exist before applyConfirmationState, and
        // refreshDisplayRows needs the slot widgets to fill them.
        createFooterButtons();
        createConfirmationButtons();
        refreshDisplayRows();
        applyConfirmationState();
    }

    private void createFooterButtons() {
        // Each button takes half the content width, clamped to 120..190. At 820 pixels (814 / 2 =
        // 407) it caps at 190, giving a 386-pixel centered pair.
        int buttonWidth = Mth.clamp((contentWidth - BUTTON_GAP) / 2, 120, FOOTER_BUTTON_WIDTH);
        int totalWidth = buttonWidth * 2 + BUTTON_GAP;
        int startX = (width - totalWidth) / 2;

        addMainButton(startX, footerY, buttonWidth, literal("Cancel"), button -> requestClose());
        addMainButton(startX + buttonWidth + BUTTON_GAP, footerY, buttonWidth, literal("Done"), button -> saveAndClose());
    }

    private void createConfirmationButtons() {
        // The modal is sized from sample sentences rather than the real text, so it keeps one
        // width whichever dialog opens; longer real lines are not measured.
        int widestLine = Math.max(
                font.width("Discard unsaved changes?"),
                Math.max(
                        font.width("This will disable 999 entries in Universal Ores."),
                        font.width("Changes are applied only when you press Done.")
                )
        );

        // Adds 70 pixels of padding and clamps to 320..430, then centers the fixed-height box in
        // the window.
        modalWidth = Mth.clamp(widestLine + 70, MODAL_MIN_WIDTH, MODAL_MAX_WIDTH);
        modalLeft = (width - modalWidth) / 2;
        modalTop = (height - MODAL_HEIGHT) / 2;

        // The confirm button is sized for the label "Disable All" because its text changes per
        // dialog, and both buttons are at least 96 pixels wide.
        int confirmWidth = Math.max(96, font.width("Disable All") + 22);
        int cancelWidth = Math.max(96, font.width("Cancel") + 22);
        int totalWidth = confirmWidth + BUTTON_GAP + cancelWidth;
        int startX = modalLeft + (modalWidth - totalWidth) / 2;
        int buttonY = modalTop + MODAL_HEIGHT - CONTROL_HEIGHT - 14;

        modalConfirmButton = addButton(startX, buttonY, confirmWidth, literal("Confirm"), button -> confirmPendingAction());
        modalCancelButton = addButton(startX + confirmWidth + BUTTON_GAP, buttonY, cancelWidth, literal("Cancel"), button -> dismissConfirmation());
    }

    private int entryToggleButtonX() {
        return contentLeft + rowWidth - TOGGLE_WIDTH - 4;
    }

    private int entryLightLevelSliderX() {
        return entryToggleButtonX() - BUTTON_GAP - LIGHT_LEVEL_WIDTH;
    }

    /**
     * Reserves up to 110 pixels for summary text, about a third of the content width but never
     * under 50.
     */
    private int summaryReservedTextWidth() {
        return Math.min(SUMMARY_MIN_TEXT_WIDTH, Math.max(50, contentWidth / 3));
    }

    private int summaryControlsAvailableWidth() {
        return Math.max(3, contentWidth - summaryReservedTextWidth() - BUTTON_GAP);
    }

    /**
     * When the controls area fits the preferred 116 + 12 + 132 = 260 pixels, the fixed widths are
     * used. Otherwise the slider gets a third of the space after the gaps. Example at contentWidth
     * 300: reserved text is 100 and available is 194, so the slider is (194 - 12) / 3 = 60.
     */
    private int summaryDefaultLightSliderWidth() {
        int preferredControlsWidth = DEFAULT_LIGHT_SLIDER_WIDTH + BUTTON_GAP * 2 + GROUP_BULK_BUTTON_WIDTH * 2;
        int availableControlsWidth = summaryControlsAvailableWidth();

        if (availableControlsWidth >= preferredControlsWidth) {
            return DEFAULT_LIGHT_SLIDER_WIDTH;
        }

        return Math.max(1, (availableControlsWidth - BUTTON_GAP * 2) / 3);
    }

    /**
     * Takes the same wide-or-narrow decision as summaryDefaultLightSliderWidth, and in the narrow
     * case splits what the slider leaves between the two buttons. Continuing the 300-pixel
     * example: (194 - 60 - 12) / 2 = 61 each.
     */
    private int summaryBulkButtonWidth(int defaultLightSliderWidth) {
        int preferredControlsWidth = DEFAULT_LIGHT_SLIDER_WIDTH + BUTTON_GAP * 2 + GROUP_BULK_BUTTON_WIDTH * 2;
        int availableControlsWidth = summaryControlsAvailableWidth();

        if (availableControlsWidth >= preferredControlsWidth) {
            return GROUP_BULK_BUTTON_WIDTH;
        }

        return Math.max(1, (availableControlsWidth - defaultLightSliderWidth - BUTTON_GAP * 2) / 2);
    }

    private int summaryEnableAllButtonX(int bulkButtonWidth) {
        return contentLeft + contentWidth - bulkButtonWidth * 2 - BUTTON_GAP;
    }

    /**
     * Repeats init's right-to-left summary layout to find how much room the text has before the
     * slider. For the 300-pixel example the slider starts 106 pixels in, leaving 100 pixels of
     * text.
     */
    private int summaryTextWidth() {
        int defaultLightSliderWidth = summaryDefaultLightSliderWidth();
        int bulkButtonWidth = summaryBulkButtonWidth(defaultLightSliderWidth);
        int enableAllButtonX = summaryEnableAllButtonX(bulkButtonWidth);
        int defaultLightSliderX = enableAllButtonX - BUTTON_GAP - defaultLightSliderWidth;
        return Math.max(1, defaultLightSliderX - contentLeft - BUTTON_GAP);
    }

    private int groupDisableButtonX() {
        return contentLeft + rowWidth - GROUP_BULK_BUTTON_WIDTH - 4;
    }

    private int groupEnableButtonX() {
        return groupDisableButtonX() - BUTTON_GAP - GROUP_BULK_BUTTON_WIDTH;
    }

    private int rowButtonY(int rowY) {
        return rowY + 1;
    }

    /**
     * Cycles All, Enabled, Disabled and back to All, and returns to the top of the list.
     */
    private void cycleFilterMode() {
        filterMode = filterMode.next();
        scrollIndex = 0;
        refreshDisplayRows();
    }

    /**
     * Counts only the entries whose state would actually flip, and does nothing when that count is
     * zero. The change itself is wrapped in a Runnable that runs only if the dialog is confirmed.
     */
    private void requestGlobalBulkAction(boolean enabled) {
        int affected = countEntriesThatWouldChange(allEntries, enabled);

        if (affected <= 0) {
            return;
        }

        String action = enabled ? "enable" : "disable";
        showConfirmation(
                enabled ? "Enable all entries?" : "Disable all entries?",
                "This will " + action + " " + affected + " entries across all installed mods.",
                "Changes are applied only when you press Done.",
                enabled ? "Enable All" : "Disable All",
                () -> setEntriesEnabled(allEntries, enabled)
        );
    }

    /**
     * The slot can be out of range or point at an entry or empty row when the list changed
     * underneath the button, so those cases are ignored.
     */
    private void requestGroupBulkAction(int slot, boolean enabled) {
        if (slot < 0 || slot >= visibleRows.length) {
            return;
        }

        DisplayRow_neoforge row = visibleRows[slot];

        if (row == null || !row.groupHeader) {
            return;
        }

        ModGroup_neoforge group = row.group;
        int affected = countEntriesThatWouldChange(group.entries, enabled);

        if (affected <= 0) {
            return;
        }

        String action = enabled ? "enable" : "disable";
        showConfirmation(
                (enabled ? "Enable all " : "Disable all ") + group.displayName + " entries?",
                "This will " + action + " " + affected + " entries in " + group.displayName + ".",
                "Changes are applied only when you press Done.",
                enabled ? "Enable" : "Disable",
                () -> setEntriesEnabled(group.entries, enabled)
        );
    }

    /**
     * Counts entries whose current state differs from the requested one. For example, asking to
     * enable a group with 3 of 5 entries enabled gives 2.
     */
    private int countEntriesThatWouldChange(List<GeoAssetIndex_neoforge.Entry_neoforge> entries, boolean enabled) {
        int affected = 0;

        for (GeoAssetIndex_neoforge.Entry_neoforge entry : entries) {
            boolean currentlyEnabled = !disabledEntries.contains(entry.id());

            if (currentlyEnabled != enabled) {
                affected++;
            }
        }

        return affected;
    }

    /**
     * Adding or removing an id is harmless when it is already in that state, so repeating a bulk
     * action leaves the set unchanged.
     */
    private void setEntriesEnabled(List<GeoAssetIndex_neoforge.Entry_neoforge> entries, boolean enabled) {
        for (GeoAssetIndex_neoforge.Entry_neoforge entry : entries) {
            if (enabled) {
                disabledEntries.remove(entry.id());
            } else {
                disabledEntries.add(entry.id());
            }
        }

        refreshDisplayRows();
    }

    /**
     * Shared by the slot toggle buttons and by clicks on a row's empty area: a header collapses or
     * expands its group, and an entry flips between on and off.
     */
    private void activateVisibleRow(int slot) {
        if (slot < 0 || slot >= visibleRows.length) {
            return;
        }

        DisplayRow_neoforge row = visibleRows[slot];

        if (row == null) {
            return;
        }

        if (row.groupHeader) {
            toggleGroup(row.group);
        } else {
            toggleEntry(row.entry);
        }
    }

    private void toggleGroup(ModGroup_neoforge group) {
        // remove returns false when the id was not there, so a single call either expands a
        // collapsed group or collapses an expanded one.
        if (!collapsedGroups.remove(group.id)) {
            collapsedGroups.add(group.id);
        }

        refreshDisplayRows();
    }

    private void toggleEntry(GeoAssetIndex_neoforge.Entry_neoforge entry) {
        // Same single-call flip as toggleGroup: a disabled entry is removed from the set, an
        // enabled one is added.
        if (!disabledEntries.remove(entry.id())) {
            disabledEntries.add(entry.id());
        }

        refreshDisplayRows();
    }

    private void updateDefaultLightLevelSlider() {
        if (defaultLightLevelSlider != null) {
            defaultLightLevelSlider.syncFromConfig();
        }
    }

    /**
     * Rebuilds displayRows from scratch. For each group, entries are first filtered by on or off
     * state, then kept if there is no search, if the search text appears in the group's id or name
     * (which keeps every filtered entry), or if it appears in the entry's own text. Groups with no
     * kept entries are dropped entirely. An active search forces every group open whatever its
     * collapsed state. Afterwards the scroll index is clamped to the new length and every
     * dependent widget and the remembered state are updated.
     */
    private void refreshDisplayRows() {
        displayRows.clear();
        matchingEntryCount = 0;

        String normalizedSearch = normalizeSearch(searchText);
        boolean searching = !normalizedSearch.isEmpty();

        for (ModGroup_neoforge group : modGroups) {
            List<GeoAssetIndex_neoforge.Entry_neoforge> matchingEntries = new ArrayList<>();
            boolean groupMatchesSearch = searching && group.searchableText.contains(normalizedSearch);

            for (GeoAssetIndex_neoforge.Entry_neoforge entry : group.entries) {
                boolean enabled = !disabledEntries.contains(entry.id());

                if (!filterMode.matches(enabled)) {
                    continue;
                }

                if (groupMatchesSearch || !searching || entryMatchesSearch(entry, normalizedSearch)) {
                    matchingEntries.add(entry);
                }
            }

            if (matchingEntries.isEmpty()) {
                continue;
            }

            // Counts kept entries even for collapsed groups, so the summary's match count covers
            // entries that are not currently listed.
            matchingEntryCount += matchingEntries.size();
            displayRows.add(DisplayRow_neoforge.group(group));

            boolean expanded = searching || !collapsedGroups.contains(group.id);

            if (expanded) {
                for (GeoAssetIndex_neoforge.Entry_neoforge entry : matchingEntries) {
                    displayRows.add(DisplayRow_neoforge.entry(group, entry));
                }
            }
        }

        // With 45 rows and 15 slots, maxScrollIndex is 30; with fewer rows than slots it is 0.
        maxScrollIndex = Math.max(0, displayRows.size() - visibleRowCount);
        scrollIndex = Mth.clamp(scrollIndex, 0, maxScrollIndex);
        updateFilterButton();
        updateDefaultLightLevelSlider();
        updateVisibleRows();
        updateGlobalBulkButtons();
        rememberScreenState();
    }

    private boolean entryMatchesSearch(GeoAssetIndex_neoforge.Entry_neoforge entry, String normalizedSearch) {
        // Search matches any substring of the id, namespace, path or display name joined with
        // spaces; the search text arrives already trimmed and lower-cased.
        String searchable = (entry.id() + " " + entry.namespace() + " " + entry.path() + " " + displayName(entry)).toLowerCase(Locale.ROOT);
        return searchable.contains(normalizedSearch);
    }

    private void updateFilterButton() {
        if (filterButton != null) {
            filterButton.setMessage(literal("Filter: " + filterMode.displayName));
        }
    }

    /**
     * Enable All is active only while some entry is off, and Disable All only while some entry is
     * on. All of these controls, including the default light slider, are inactive while a dialog
     * is open.
     */
    private void updateGlobalBulkButtons() {
        if (enableAllButton == null || disableAllButton == null) {
            return;
        }

        boolean controlsAvailable = pendingConfirmation == null;
        defaultLightLevelSlider.active = controlsAvailable;

        int enabledCount = enabledEntryCount();
        enableAllButton.active = controlsAvailable && enabledCount < allEntries.size();
        disableAllButton.active = controlsAvailable && enabledCount > 0;
    }

    /**
     * Maps slot i to displayRows[scrollIndex + i]. Slots past the end are cleared and hide all
     * four widgets. A header slot shows the group Enable and Disable pair, each active only when
     * it would change something. An entry slot shows the on/off toggle and binds the light slider
     * to that entry's id.
     */
    private void updateVisibleRows() {
        boolean controlsAvailable = pendingConfirmation == null;

        for (int slot = 0; slot < visibleRowCount; slot++) {
            int rowIndex = scrollIndex + slot;

            Button entryToggle = entryToggleButtons.get(slot);
            EntryLightLevelSlider_neoforge entryLightLevel = entryLightLevelSliders.get(slot);
            Button groupEnable = groupEnableButtons.get(slot);
            Button groupDisable = groupDisableButtons.get(slot);

            if (rowIndex >= displayRows.size()) {
                visibleRows[slot] = null;
                entryToggle.visible = false;
                entryLightLevel.visible = false;
                groupEnable.visible = false;
                groupDisable.visible = false;
                continue;
            }

            DisplayRow_neoforge row = displayRows.get(rowIndex);
            visibleRows[slot] = row;

            if (row.groupHeader) {
                int enabledCount = enabledEntryCount(row.group);

                entryToggle.visible = false;
                entryLightLevel.visible = false;
                groupEnable.visible = pendingConfirmation == null;
                groupDisable.visible = pendingConfirmation == null;
                groupEnable.active = controlsAvailable && enabledCount < row.group.entries.size();
                groupDisable.active = controlsAvailable && enabledCount > 0;
            } else {
                boolean enabled = !disabledEntries.contains(row.entry.id());

                entryToggle.visible = pendingConfirmation == null;
                entryToggle.active = controlsAvailable;
                entryToggle.setMessage(literal(enabled ? "ON" : "OFF"));

                entryLightLevel.visible = pendingConfirmation == null;
                entryLightLevel.active = controlsAvailable;
                entryLightLevel.bindEntry(row.entry.id());

                groupEnable.visible = false;
                groupDisable.visible = false;
            }
        }
    }

    /**
     * Returns false when clamping leaves the index where it was, so the caller can let the wheel
     * event pass on at the top or bottom of the list.
     */
    private boolean scrollByRows(int amount) {
        int nextScrollIndex = Mth.clamp(scrollIndex + amount, 0, maxScrollIndex);

        if (nextScrollIndex == scrollIndex) {
            return false;
        }

        scrollIndex = nextScrollIndex;
        updateVisibleRows();
        rememberScreenState();
        return true;
    }

    /**
     * Covers the row area only, excluding the scrollbar strip to its right.
     */
    private boolean isMouseOverRows(double mouseX, double mouseY) {
        return mouseX >= contentLeft && mouseX < contentLeft + rowWidth && mouseY >= listTop && mouseY < listBottom;
    }

    /**
     * Accepts a 2-pixel margin on each side of the 7-pixel track so the thin bar is easier to
     * grab.
     */
    private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
        int scrollbarLeft = contentLeft + contentWidth - SCROLLBAR_WIDTH;
        return mouseX >= scrollbarLeft - 2 && mouseX <= scrollbarLeft + SCROLLBAR_WIDTH + 2 && mouseY >= listTop && mouseY < listBottom;
    }

    /**
     * The slot is the pixel offset divided by the row height; for example, 50 pixels below listTop
     * is slot 2. A slot with no row returns -1.
     */
    private int findVisibleRowSlot(double mouseX, double mouseY) {
        if (!isMouseOverRows(mouseX, mouseY)) {
            return -1;
        }

        int slot = (int) ((mouseY - listTop) / ROW_HEIGHT);
        return slot >= 0 && slot < visibleRows.length && visibleRows[slot] != null ? slot : -1;
    }

    /**
     * Centers the thumb on the pointer. Example: a 330-pixel track with a 110-pixel thumb leaves
     * 220 pixels of travel. A pointer 165 pixels below listTop gives (165 - 55) / 220 = 0.5, which
     * with maxScrollIndex 30 scrolls to row 15.
     */
    private void setScrollFromMouse(double mouseY) {
        if (maxScrollIndex <= 0) {
            scrollIndex = 0;
            updateVisibleRows();
            rememberScreenState();
            return;
        }

        int trackHeight = Math.max(1, listBottom - listTop);
        int thumbHeight = scrollbarThumbHeight(trackHeight);
        int travel = Math.max(1, trackHeight - thumbHeight);
        double normalized = (mouseY - listTop - thumbHeight / 2.0) / travel;
        normalized = Mth.clamp(normalized, 0.0, 1.0);
        scrollIndex = (int) Math.round(normalized * maxScrollIndex);
        updateVisibleRows();
        rememberScreenState();
    }

    /**
     * While a dialog is open, only the base handling runs, which reaches the modal buttons because
     * every other widget is inactive. The scrollbar is checked before the widgets so a press on it
     * always starts a drag.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (pendingConfirmation != null) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        if (button == 0 && isMouseOverScrollbar(mouseX, mouseY)) {
            draggingScrollbar = true;
            setScrollFromMouse(mouseY);
            return true;
        }

        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        // A left click on a row's blank area, not on one of its buttons, acts like the row's main
        // control. For entry rows the click sound is played through that slot's toggle button,
        // since no widget handled the click.
        if (button == 0) {
            int slot = findVisibleRowSlot(mouseX, mouseY);

            if (slot >= 0) {
                DisplayRow_neoforge row = visibleRows[slot];

                if (row != null && !row.groupHeader) {
                    entryToggleButtons.get(slot).playDownSound(Minecraft.getInstance().getSoundManager());
                }

                activateVisibleRow(slot);
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (pendingConfirmation != null) {
            return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }

        if (button == 0 && draggingScrollbar) {
            setScrollFromMouse(mouseY);
            return true;
        }

        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Ends a drag even when a dialog has since opened, so the scrollbar never stays stuck in
     * dragging mode.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }

        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (pendingConfirmation != null) {
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        // Each wheel notch scrolls three rows, and wheel up (a positive amount) moves toward the
        // top of the list.
        if ((isMouseOverRows(mouseX, mouseY) || isMouseOverScrollbar(mouseX, mouseY)) && verticalAmount != 0.0) {
            int amount = verticalAmount > 0.0 ? -3 : 3;

            if (scrollByRows(amount)) {
                return true;
            }
        }

        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Loads the config file again and overwrites only the disabled set and the two light settings,
     * so other values stored in the file are kept as they are on disk. When nothing changed, the
     * file is left alone and the screen simply closes.
     */
    private void saveAndClose() {
        boolean changed = hasUnsavedChanges();

        if (changed) {
            GeoConfig_neoforge config = GeoConfig_neoforge.load(GeoPackService_neoforge.configPath());
            config.replaceDisabledEntries(disabledEntries);
            config.setDefaultEmissiveLightLevel(defaultEmissiveLightLevel);
            config.replaceEmissiveLightLevels(emissiveLightLevels);
            config.save(GeoPackService_neoforge.configPath());
            GeoPackService_neoforge.applyConfigWithoutReload(config);
        }

        returnToParent();
    }

    private GeoConfig_neoforge currentScreenConfig() {
        GeoConfig_neoforge config = new GeoConfig_neoforge();
        config.namespaceModOverrides().putAll(namespaceModOverrides);
        config.replaceDisabledEntries(disabledEntries);
        config.setDefaultEmissiveLightLevel(defaultEmissiveLightLevel);
        config.replaceEmissiveLightLevels(emissiveLightLevels);
        return config;
    }

    /**
     * Structural equality on the sorted set and map, so toggling an entry off and back on counts
     * as no change.
     */
    private boolean hasUnsavedChanges() {
        return !originalDisabledEntries.equals(disabledEntries)
                || originalDefaultEmissiveLightLevel != defaultEmissiveLightLevel
                || !originalEmissiveLightLevels.equals(emissiveLightLevels);
    }

    /**
     * Closes directly when there is nothing to lose; otherwise the Discard dialog's action is the
     * same return to the parent screen.
     */
    private void requestClose() {
        if (!hasUnsavedChanges()) {
            returnToParent();
            return;
        }

        showConfirmation(
                "Discard unsaved changes?",
                "Your changes have not been saved or applied.",
                "Leave this screen and lose them?",
                "Discard",
                this::returnToParent
        );
    }

    /**
     * Cancels any scrollbar drag so it cannot keep scrolling under the dialog.
     */
    private void showConfirmation(String title, String firstLine, String secondLine, String confirmLabel, Runnable action) {
        pendingConfirmation = new PendingConfirmation_neoforge(title, firstLine, secondLine, confirmLabel, action);
        draggingScrollbar = false;
        applyConfirmationState();
    }

    /**
     * The dialog is cleared and the controls restored before the action runs, so the action's
     * refresh sees controls as available. Holding the confirmation in a local keeps the action
     * reachable after the field is nulled.
     */
    private void confirmPendingAction() {
        PendingConfirmation_neoforge confirmation = pendingConfirmation;

        if (confirmation == null) {
            return;
        }

        pendingConfirmation = null;
        applyConfirmationState();
        confirmation.action.run();
    }

    private void dismissConfirmation() {
        if (pendingConfirmation == null) {
            return;
        }

        pendingConfirmation = null;
        applyConfirmationState();
    }

    /**
     * Switches between the two modes: main controls visible and active, or only the modal buttons.
     * Leaving the dialog also reruns updateVisibleRows and updateGlobalBulkButtons, because
     * showing mainWidgets would otherwise reveal all four widgets in every slot, including hidden
     * and unused ones.
     */
    private void applyConfirmationState() {
        boolean showingConfirmation = pendingConfirmation != null;

        if (searchBox != null) {
            searchBox.visible = !showingConfirmation;
            searchBox.active = !showingConfirmation;
            searchBox.setEditable(!showingConfirmation);
        }

        for (AbstractWidget widget : mainWidgets) {
            widget.visible = !showingConfirmation;
            widget.active = !showingConfirmation;
        }

        if (modalConfirmButton != null) {
            modalConfirmButton.visible = showingConfirmation;
            modalConfirmButton.active = showingConfirmation;

            if (showingConfirmation) {
                modalConfirmButton.setMessage(literal(pendingConfirmation.confirmLabel));
            }
        }

        if (modalCancelButton != null) {
            modalCancelButton.visible = showingConfirmation;
            modalCancelButton.active = showingConfirmation;
        }

        if (!showingConfirmation) {
            updateVisibleRows();
            updateGlobalBulkButtons();
        }
    }

    /**
     * Undoes pauseSingleplayerAudioIfNeeded however the screen is left.
     */
    @Override
    public void removed() {
        resumeSingleplayerAudioIfNeeded();
        super.removed();
    }

    /**
     * Pauses sounds only when asked to at construction, only on a single-player server that has
     * not been opened to LAN, and only once, because the flag is checked here and cleared in
     * resumeSingleplayerAudioIfNeeded.
     */
    private void pauseSingleplayerAudioIfNeeded() {
        if (!pauseSingleplayerAudio || singleplayerAudioPaused) {
            return;
        }

        Minecraft client = Minecraft.getInstance();

        if (!client.hasSingleplayerServer()) {
            return;
        }

        IntegratedServer server = client.getSingleplayerServer();

        if (server == null || server.isPublished()) {
            return;
        }

        client.getSoundManager().pause();
        singleplayerAudioPaused = true;
    }

    private void resumeSingleplayerAudioIfNeeded() {
        if (!singleplayerAudioPaused) {
            return;
        }

        Minecraft.getInstance().getSoundManager().resume();
        singleplayerAudioPaused = false;
    }

    /**
     * Escape closes an open dialog first; a second Escape then goes through the same
     * unsaved-changes check as Cancel.
     */
    @Override
    public void onClose() {
        if (pendingConfirmation != null) {
            dismissConfirmation();
        } else {
            requestClose();
        }
    }

    @Override
    public boolean isPauseScreen() {
        return true;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderScreenBackdrop(graphics, mouseX, mouseY);
    }

    /**
     * Base rendering draws the backdrop and every widget, and the text goes on top of them. A
     * pending dialog's dim fill covers all of it, so its two buttons are drawn again afterwards to
     * appear above the fill.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderScreenForeground(graphics, mouseX, mouseY);

        if (pendingConfirmation != null) {
            renderConfirmationOverlay(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Paints the whole screen, lighter header and footer bands with 1-pixel separators, and a list
     * frame with a 2-pixel grey border around a near-black inner area.
     */
    private void renderScreenBackdrop(GuiGraphics graphics, int mouseX, int mouseY) {
        fillRect(graphics, 0, 0, width, height, 0xFF101010);
        fillRect(graphics, 0, 0, width, listTop - 5, 0xFF171717);
        fillRect(graphics, 0, footerY - 7, width, height, 0xFF171717);
        fillRect(graphics, 0, listTop - 6, width, listTop - 5, 0xFF4A4A4A);
        fillRect(graphics, 0, footerY - 8, width, footerY - 7, 0xFF4A4A4A);
        fillRect(graphics, contentLeft - 2, listTop - 2, contentLeft + contentWidth + 2, listBottom + 2, 0xFF555555);
        fillRect(graphics, contentLeft, listTop, contentLeft + contentWidth, listBottom, 0xFF050505);
        renderRowBackgrounds(graphics, mouseX, mouseY);
    }

    /**
     * Entry row stripes alternate by slot parity, so they stay fixed to screen position while
     * scrolling. Hover highlighting is off while a dialog is open.
     */
    private void renderRowBackgrounds(GuiGraphics graphics, int mouseX, int mouseY) {
        for (int slot = 0; slot < visibleRows.length; slot++) {
            DisplayRow_neoforge row = visibleRows[slot];

            if (row == null) {
                continue;
            }

            int y = listTop + slot * ROW_HEIGHT;
            boolean hovered = pendingConfirmation == null && mouseX >= contentLeft && mouseX < contentLeft + rowWidth && mouseY >= y && mouseY < y + ROW_HEIGHT;
            int color;

            if (row.groupHeader) {
                color = hovered ? 0xFF454545 : 0xFF2B2B2B;
            } else {
                color = hovered ? 0xFF383838 : slot % 2 == 0 ? 0xFF151515 : 0xFF1C1C1C;
            }

            fillRect(graphics, contentLeft, y, contentLeft + rowWidth, y + ROW_HEIGHT - 1, color);
        }
    }

    /**
     * The summary line is cut to the width left of the default light slider, so it never runs
     * under the summary controls.
     */
    private void renderScreenForeground(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawCenteredString(font, title, width / 2, 10, 0xFFFFFF);
        graphics.drawString(font, literal(fitText(createSummaryText(), summaryTextWidth())), contentLeft, summaryY + 7, 0xBEBEBE, false);
        renderRowForegrounds(graphics);
        renderScrollBar(graphics);

        if (displayRows.isEmpty()) {
            graphics.drawCenteredString(font, literal("No results match the current search and filter"), width / 2, listTop + 18, 0xA0A0A0);
        }

        renderDefaultLightTooltip(graphics, mouseX, mouseY);
    }

    private void renderRowForegrounds(GuiGraphics graphics) {
        for (int slot = 0; slot < visibleRows.length; slot++) {
            DisplayRow_neoforge row = visibleRows[slot];

            if (row == null) {
                continue;
            }

            int y = listTop + slot * ROW_HEIGHT;

            if (row.groupHeader) {
                renderGroupHeader(graphics, row.group, y);
            } else {
                renderEntryRow(graphics, row.group, row.entry, y);
            }
        }
    }

    /**
     * Uses the same expanded rule as refreshDisplayRows (searching or not collapsed) so the
     * [-]/[+] marker matches what is listed. The "enabled / total" count sits 8 pixels left of the
     * Enable button, and the name is cut to fit before it.
     */
    private void renderGroupHeader(GuiGraphics graphics, ModGroup_neoforge group, int y) {
        boolean expanded = !normalizeSearch(searchText).isEmpty() || !collapsedGroups.contains(group.id);
        String prefix = expanded ? "[-] " : "[+] ";
        String count = enabledEntryCount(group) + " / " + group.entries.size();
        int countX = groupEnableButtonX() - font.width(count) - 8;
        int labelWidth = Math.max(20, countX - contentLeft - 18);
        String label = fitText(prefix + group.displayName, labelWidth);

        fillRect(graphics, contentLeft + 3, y + 4, contentLeft + 6, y + ROW_HEIGHT - 5, 0xFF7FB7E8);
        graphics.drawString(font, literal(label), contentLeft + 11, y + 7, 0xFFFFFF, false);
        graphics.drawString(font, literal(count), countX, y + 7, 0xBEBEBE, false);
    }

    /**
     * Draws a green or red bar, the block preview, and the label cut to end before the light
     * slider. When a group spans several namespaces, the label is prefixed with the formatted
     * namespace to tell same-named entries apart.
     */
    private void renderEntryRow(
            GuiGraphics graphics,
            ModGroup_neoforge group,
            GeoAssetIndex_neoforge.Entry_neoforge entry,
            int y
    ) {
        boolean enabled = !disabledEntries.contains(entry.id());
        int indicatorColor = enabled ? 0xFF55B95F : 0xFFB95555;
        int textColor = enabled ? 0xF0F0F0 : 0xA8A8A8;
        fillRect(graphics, contentLeft + ENTRY_INDICATOR_X_OFFSET, y + 4, contentLeft + ENTRY_INDICATOR_X_OFFSET + 3, y + ROW_HEIGHT - 5, indicatorColor);
        renderEntryPreviewIcon(graphics, entry, enabled, y);

        String label = displayName(entry);

        if (group.multipleNamespaces) {
            label = formatWords(entry.namespace()) + "  |  " + label;
        }

        int labelX = contentLeft + ENTRY_LABEL_X_OFFSET;
        int labelWidth = Math.max(20, entryLightLevelSliderX() - labelX - BUTTON_GAP);
        label = fitText(label, labelWidth);
        graphics.drawString(font, literal(label), labelX, y + 7, textColor, false);
    }

    /**
     * Entries with no block to show get no frame either, and the pose push and pop keep the
     * half-pixel nudge local to this icon.
     */
    private void renderEntryPreviewIcon(GuiGraphics graphics, GeoAssetIndex_neoforge.Entry_neoforge entry, boolean enabled, int y) {
        BlockState state = previewBlockState(entry);
        if (state == null) {
            return;
        }

        int iconX = contentLeft + PREVIEW_ICON_X_OFFSET;
        int iconY = previewIconY(y);

        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, PREVIEW_ICON_VERTICAL_OFFSET, 0.0F);
        renderPreviewFrame(graphics, iconX, iconY);
        renderItemPreview(graphics, state, iconX, iconY);
        graphics.pose().popPose();
    }

    /**
     * A block with no item form yields an empty stack, which is skipped.
     */
    private void renderItemPreview(GuiGraphics graphics, BlockState state, int iconX, int iconY) {
        ItemStack stack = new ItemStack(state.getBlock().asItem());

        if (!stack.isEmpty()) {
            graphics.renderItem(stack, iconX + PREVIEW_ITEM_PADDING, iconY + PREVIEW_ITEM_PADDING);
        }
    }

    private void renderPreviewFrame(GuiGraphics graphics, int iconX, int iconY) {
        fillRect(graphics, iconX, iconY, iconX + PREVIEW_ICON_SIZE, iconY + PREVIEW_ICON_SIZE, 0xFF050505);
        fillRect(graphics, iconX, iconY, iconX + PREVIEW_ICON_SIZE, iconY + 1, 0xFF2D2D2D);
        fillRect(graphics, iconX, iconY + PREVIEW_ICON_SIZE - 1, iconX + PREVIEW_ICON_SIZE, iconY + PREVIEW_ICON_SIZE, 0xFF2D2D2D);
        fillRect(graphics, iconX, iconY, iconX + 1, iconY + PREVIEW_ICON_SIZE, 0xFF2D2D2D);
        fillRect(graphics, iconX + PREVIEW_ICON_SIZE - 1, iconY, iconX + PREVIEW_ICON_SIZE, iconY + PREVIEW_ICON_SIZE, 0xFF2D2D2D);
    }

    private void renderScrollBar(GuiGraphics graphics) {
        int trackLeft = contentLeft + contentWidth - SCROLLBAR_WIDTH;
        int trackHeight = Math.max(1, listBottom - listTop);
        fillRect(graphics, trackLeft, listTop, trackLeft + SCROLLBAR_WIDTH, listBottom, 0xFF202020);
        int thumbHeight = scrollbarThumbHeight(trackHeight);
        int thumbTop = listTop;

        if (maxScrollIndex > 0) {
            int travel = Math.max(0, trackHeight - thumbHeight);
            thumbTop += travel * scrollIndex / maxScrollIndex;
        }

        int thumbColor = draggingScrollbar ? 0xFFFFFFFF : 0xFFB0B0B0;
        fillRect(graphics, trackLeft, thumbTop, trackLeft + SCROLLBAR_WIDTH, thumbTop + thumbHeight, thumbColor);
    }

    private void renderConfirmationOverlay(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        PendingConfirmation_neoforge confirmation = pendingConfirmation;

        if (confirmation == null) {
            return;
        }

        fillRect(graphics, 0, 0, width, height, 0xB8000000);
        fillRect(graphics, modalLeft - 2, modalTop - 2, modalLeft + modalWidth + 2, modalTop + MODAL_HEIGHT + 2, 0xFF707070);
        fillRect(graphics, modalLeft, modalTop, modalLeft + modalWidth, modalTop + MODAL_HEIGHT, 0xFF202020);
        graphics.drawCenteredString(font, literal(confirmation.title), width / 2, modalTop + 16, 0xFFFFFF);
        graphics.drawCenteredString(font, literal(confirmation.firstLine), width / 2, modalTop + 43, 0xD0D0D0);
        graphics.drawCenteredString(font, literal(confirmation.secondLine), width / 2, modalTop + 58, 0xAFAFAF);

        modalConfirmButton.render(graphics, mouseX, mouseY, partialTick);
        modalCancelButton.render(graphics, mouseX, mouseY, partialTick);
    }

    private void fillRect(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        graphics.fill(left, top, right, bottom, color);
    }

    /**
     * With a 21-pixel painted row and a 20-pixel icon, the offset is (21 - 20) / 2 = 0, so the
     * icon starts at the row's top edge before the half-pixel shift.
     */
    private int previewIconY(int rowY) {
        int rowContentHeight = ROW_HEIGHT - 1;
        return rowY + (rowContentHeight - PREVIEW_ICON_SIZE) / 2;
    }

    /**
     * Only BLOCK entries get a preview. A registry lookup that returns air for any id other than
     * minecraft:air is treated as not found.
     */
    private BlockState previewBlockState(GeoAssetIndex_neoforge.Entry_neoforge entry) {
        if (entry.type() != GeoAssetIndex_neoforge.EntryType_neoforge.BLOCK) {
            return null;
        }

        ResourceLocation id = createLocation(entry.id());
        Block block = BuiltInRegistries.BLOCK.get(id);

        if (block == Blocks.AIR && !"minecraft:air".equals(entry.id())) {
            return null;
        }

        return block.defaultBlockState();
    }

    /**
     * The thumb fills the track when there is nothing to scroll. Otherwise it is proportional to
     * the visible share with an 18-pixel floor; for example, 330 * 15 / 45 = 110.
     */
    private int scrollbarThumbHeight(int trackHeight) {
        if (displayRows.isEmpty() || maxScrollIndex <= 0) {
            return trackHeight;
        }

        return Math.max(18, trackHeight * visibleRowCount / displayRows.size());
    }

    /**
     * Matches reflect the current search and filter, while the on and off counts cover every
     * entry.
     */
    private String createSummaryText() {
        int enabledCount = enabledEntryCount();
        int disabledCount = allEntries.size() - enabledCount;
        return matchingEntryCount + " matches | " + enabledCount + " on | " + disabledCount + " off";
    }

    private int enabledEntryCount() {
        int enabled = 0;

        for (GeoAssetIndex_neoforge.Entry_neoforge entry : allEntries) {
            if (!disabledEntries.contains(entry.id())) {
                enabled++;
            }
        }

        return enabled;
    }

    private int enabledEntryCount(ModGroup_neoforge group) {
        int enabled = 0;

        for (GeoAssetIndex_neoforge.Entry_neoforge entry : group.entries) {
            if (!disabledEntries.contains(entry.id())) {
                enabled++;
            }
        }

        return enabled;
    }

    /**
     * ROW_BUTTON_HEIGHT is the height both sliders are created with in addDefaultLightLevelSlider.
     */
    private boolean isMouseOverDefaultLightSlider(double mouseX, double mouseY) {
        return pendingConfirmation == null
                && defaultLightLevelSlider != null
                && defaultLightLevelSlider.visible
                && mouseX >= defaultLightSliderX
                && mouseX < defaultLightSliderX + defaultLightSliderWidth
                && mouseY >= defaultLightSliderY
                && mouseY < defaultLightSliderY + ROW_BUTTON_HEIGHT;
    }

    /**
     * Two fixed lines; renderDefaultLightTooltip reads them by index 0 and 1.
     */
    private List<Component> defaultLightTooltipLines() {
        return List.of(
                literal("Default Emissive Light Level"),
                literal("Ores set to Light: Default use this value.")
        );
    }

    /**
     * Drawn by hand below the slider and lifted 400 units in depth to sit above other drawing. The
     * x position is clamped so the box stays at least 6 pixels from both window edges.
     */
    private void renderDefaultLightTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!isMouseOverDefaultLightSlider(mouseX, mouseY)) {
            return;
        }

        List<Component> lines = defaultLightTooltipLines();
        int tooltipWidth = Math.max(font.width(lines.get(0)), font.width(lines.get(1))) + 12;
        int tooltipLineGap = 3;
        int tooltipHeight = font.lineHeight * 2 + tooltipLineGap + 10;
        int tooltipX = Mth.clamp(defaultLightSliderX, MIN_MARGIN / 2, Math.max(MIN_MARGIN / 2, width - tooltipWidth - MIN_MARGIN / 2));
        int tooltipY = defaultLightSliderY + ROW_BUTTON_HEIGHT + 6;

        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, 400.0F);
        fillRect(graphics, tooltipX - 1, tooltipY - 1, tooltipX + tooltipWidth + 1, tooltipY + tooltipHeight + 1, 0xFF500080);
        fillRect(graphics, tooltipX, tooltipY, tooltipX + tooltipWidth, tooltipY + tooltipHeight, 0xFF100010);
        graphics.drawString(font, lines.get(0), tooltipX + 6, tooltipY + 4, 0xFFFFFFFF, false);
        graphics.drawString(font, lines.get(1), tooltipX + 6, tooltipY + 4 + font.lineHeight + tooltipLineGap, 0xFFD0D0D0, false);
        graphics.pose().popPose();
    }

    /**
     * Grows the text one character at a time until the next character plus "..." would exceed
     * maxWidth. If even the first character does not fit, only "..." is returned.
     */
    private String fitText(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = font.width(ellipsis);
        StringBuilder result = new StringBuilder();

        for (int index = 0; index < text.length(); index++) {
            String candidate = result.toString() + text.charAt(index);

            if (font.width(candidate) + ellipsisWidth > maxWidth) {
                break;
            }

            result.append(text.charAt(index));
        }

        return result.append(ellipsis).toString();
    }

    private void returnToParent() {
        Minecraft.getInstance().setScreen(parent);
    }

    /**
     * The widget helpers below differ in height and in whether the widget joins mainWidgets; the
     * modal buttons use addButton directly so confirmation mode does not hide them.
     */
    private DefaultLightLevelSlider_neoforge addDefaultLightLevelSlider(int x, int y, int width) {
        DefaultLightLevelSlider_neoforge slider = addRenderableWidget(new DefaultLightLevelSlider_neoforge(x, y, width, ROW_BUTTON_HEIGHT));
        mainWidgets.add(slider);
        return slider;
    }

    private EntryLightLevelSlider_neoforge addEntryLightLevelSlider(int x, int y, int width, int slot) {
        EntryLightLevelSlider_neoforge slider = addRenderableWidget(new EntryLightLevelSlider_neoforge(x, y, width, ROW_BUTTON_HEIGHT, slot));
        mainWidgets.add(slider);
        return slider;
    }

    private Button addMainButton(int x, int y, int width, Component text, Button.OnPress onPress) {
        Button button = addButton(x, y, width, CONTROL_HEIGHT, text, onPress);
        mainWidgets.add(button);
        return button;
    }

    private Button addRowButton(int x, int y, int width, Component text, Button.OnPress onPress) {
        Button button = addButton(x, y, width, ROW_BUTTON_HEIGHT, text, onPress);
        mainWidgets.add(button);
        return button;
    }

    private Button addButton(int x, int y, int width, Component text, Button.OnPress onPress) {
        return addButton(x, y, width, CONTROL_HEIGHT, text, onPress);
    }

    private Button addButton(int x, int y, int width, int height, Component text, Button.OnPress onPress) {
        return addRenderableWidget(Button.builder(text, onPress).bounds(x, y, width, height).build());
    }

    /**
     * Entries are bucketed by the mod id the config resolves for each namespace, so several
     * namespaces can share one group, and then sorted by display name and id within it. Groups are
     * ordered with the minecraft group first, then by display name, then by id.
     */
    private static List<ModGroup_neoforge> buildModGroups(List<GeoAssetIndex_neoforge.Entry_neoforge> entries, GeoConfig_neoforge config) {
        Map<String, List<GeoAssetIndex_neoforge.Entry_neoforge>> groupedEntries = new TreeMap<>();
        Map<String, Set<String>> groupedNamespaces = new TreeMap<>();

        for (GeoAssetIndex_neoforge.Entry_neoforge entry : entries) {
            String modId = config.requiredModId(entry.namespace());
            groupedEntries.computeIfAbsent(modId, ignored -> new ArrayList<>()).add(entry);
            groupedNamespaces.computeIfAbsent(modId, ignored -> new TreeSet<>()).add(entry.namespace());
        }

        List<ModGroup_neoforge> groups = new ArrayList<>();

        for (Map.Entry<String, List<GeoAssetIndex_neoforge.Entry_neoforge>> groupedEntry : groupedEntries.entrySet()) {
            String modId = groupedEntry.getKey();
            List<GeoAssetIndex_neoforge.Entry_neoforge> modEntries = groupedEntry.getValue();
            modEntries.sort(Comparator.comparing(GeoConfigScreen_neoforge::displayName).thenComparing(GeoAssetIndex_neoforge.Entry_neoforge::id));
            String displayName = formatWords(modId);
            String searchableText = (modId + " " + displayName).toLowerCase(Locale.ROOT);
            // True when two or more namespaces map to this mod id, which makes entry rows show
            // their namespace.
            boolean multipleNamespaces = groupedNamespaces.get(modId).size() > 1;
            groups.add(new ModGroup_neoforge(modId, displayName, searchableText, modEntries, multipleNamespaces));
        }

        groups.sort(Comparator.comparingInt((ModGroup_neoforge group) -> MINECRAFT_MOD_ID.equals(group.id) ? 0 : 1)
                .thenComparing(group -> group.displayName)
                .thenComparing(group -> group.id));
        return groups;
    }

    /**
     * An id without a colon falls into the minecraft namespace; for example, "iron_ore" becomes
     * minecraft:iron_ore.
     */
    private static ResourceLocation createLocation(String id) {
        int separator = id.indexOf(':');
        String namespace = separator < 0 ? MINECRAFT_MOD_ID : id.substring(0, separator);
        String path = separator < 0 ? id : id.substring(separator + 1);
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    private static Component literal(String text) {
        return Component.literal(text);
    }

    private static String displayName(GeoAssetIndex_neoforge.Entry_neoforge entry) {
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
     * Treats underscores, hyphens and dots as spaces, collapses runs of spaces, and capitalizes
     * the first letter of each word without lower-casing the rest. For example, "a__b-c" becomes
     * "A B C" and "IRON_ore" becomes "IRON Ore".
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

    private static String normalizeSearch(String search) {
        return search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Maps a whole-number step onto the slider's 0..1 range, clamping out-of-range steps; for
     * example, step 8 of 16 gives 0.5. A maximum of zero or less maps to 0.
     */
    private static double normalizedSliderValue(int index, int maximumIndex) {
        if (maximumIndex <= 0) {
            return 0.0;
        }

        return Mth.clamp(index, 0, maximumIndex) / (double) maximumIndex;
    }

    /**
     * Has sixteen steps, 0 to 15, each equal to the light level. Moving it writes
     * defaultEmissiveLightLevel directly and redraws the rows.
     */
    private final class DefaultLightLevelSlider_neoforge extends DiscreteLightSlider_neoforge {
        private DefaultLightLevelSlider_neoforge(int x, int y, int width, int height) {
            super(x, y, width, height, 15, defaultEmissiveLightLevel);
            updateMessage();
        }

        private void syncFromConfig() {
            setSelectedIndex(defaultEmissiveLightLevel);
        }

        @Override
        protected void updateMessage() {
            setMessage(literal("Default Light: " + defaultEmissiveLightLevel));
        }

        @Override
        protected void applySelectedIndex(int index) {
            defaultEmissiveLightLevel = Mth.clamp(index, 0, 15);
            updateVisibleRows();
        }
    }

    /**
     * Has seventeen steps: step 0 means the entry follows the default, and step n sets level n -
     * 1. It is bound to whichever entry currently fills its slot.
     */
    private final class EntryLightLevelSlider_neoforge extends DiscreteLightSlider_neoforge {
        private final int slot;
        private String entryId;

        private EntryLightLevelSlider_neoforge(int x, int y, int width, int height, int slot) {
            super(x, y, width, height, 16, 0);
            this.slot = slot;
            updateMessage();
        }

        /**
         * Moves the handle to the entry's stored level without calling applySelectedIndex, so
         * rebinding while scrolling never writes the config. For example, a stored 7 shows as step
         * 8.
         */
        private void bindEntry(String entryId) {
            this.entryId = entryId;
            Integer configured = emissiveLightLevels.get(entryId);
            setSelectedIndex(configured == null ? 0 : Mth.clamp(configured, 0, 15) + 1);
        }

        @Override
        protected void updateMessage() {
            int index = selectedIndex();
            setMessage(literal(index == 0 ? "Light: Default" : "Light: " + (index - 1)));
        }

        /**
         * Writes only when the slot still holds the bound entry, so a slider left bound to a row
         * that has scrolled away cannot change another entry. Step 0 removes the override rather
         * than storing a value.
         */
        @Override
        protected void applySelectedIndex(int index) {
            if (entryId == null || slot < 0 || slot >= visibleRows.length) {
                return;
            }

            DisplayRow_neoforge row = visibleRows[slot];

            if (row == null || row.groupHeader || !entryId.equals(row.entry.id())) {
                return;
            }

            if (index == 0) {
                emissiveLightLevels.remove(entryId);
            } else {
                emissiveLightLevels.put(entryId, Mth.clamp(index - 1, 0, 15));
            }
        }
    }

    /**
     * Wraps the base slider's continuous 0..1 value as whole steps from 0 to maximumIndex;
     * subclasses decide what a step means and where it is stored.
     */
    private abstract class DiscreteLightSlider_neoforge extends AbstractSliderButton {
        private final int maximumIndex;

        private DiscreteLightSlider_neoforge(int x, int y, int width, int height, int maximumIndex, int initialIndex) {
            super(x, y, width, height, literal(""), normalizedSliderValue(initialIndex, maximumIndex));
            this.maximumIndex = maximumIndex;
        }

        /**
         * Rounds to the nearest step; with 16 steps, a value of 0.53 gives round(8.48) = 8.
         */
        protected final int selectedIndex() {
            return Mth.clamp((int) Math.round(value * maximumIndex), 0, maximumIndex);
        }

        protected final void setSelectedIndex(int index) {
            value = normalizedSliderValue(index, maximumIndex);
            updateMessage();
        }

        protected final void snapToSelectedIndex() {
            value = normalizedSliderValue(selectedIndex(), maximumIndex);
        }

        protected abstract void applySelectedIndex(int index);

        /**
         * Runs when the base slider's value changes. The step is read before snapping so the
         * handle lands exactly on it, and only then is it stored and the label updated.
         */
        @Override
        protected final void applyValue() {
            int index = selectedIndex();
            snapToSelectedIndex();
            applySelectedIndex(index);
            updateMessage();
        }

        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            // The left / right arrow keys are taken only while the slider is active (an open dialog
            // makes it inactive)
            if (active && keyCode == GLFW.GLFW_KEY_LEFT) {
                // setSelectedIndex clamps through normalizedSliderValue, so pressing past either
                // end stays on the end step and still re-applies it.
                setSelectedIndex(selectedIndex() - 1);
                applySelectedIndex(selectedIndex());
                updateMessage();
                return true;
            }

            if (active && keyCode == GLFW.GLFW_KEY_RIGHT) {
                setSelectedIndex(selectedIndex() + 1);
                applySelectedIndex(selectedIndex());
                updateMessage();
                return true;
            }

            return super.keyPressed(keyCode, scanCode, modifiers);
        }
    }

    private record ModGroup_neoforge(String id, String displayName, String searchableText, List<GeoAssetIndex_neoforge.Entry_neoforge> entries, boolean multipleNamespaces) {
    }

    /**
     * A header row has a null entry and groupHeader set; code branches on that flag before reading
     * entry.
     */
    private record DisplayRow_neoforge(ModGroup_neoforge group, GeoAssetIndex_neoforge.Entry_neoforge entry, boolean groupHeader) {
        private static DisplayRow_neoforge group(ModGroup_neoforge group) {
            return new DisplayRow_neoforge(group, null, true);
        }

        private static DisplayRow_neoforge entry(ModGroup_neoforge group, GeoAssetIndex_neoforge.Entry_neoforge entry) {
            return new DisplayRow_neoforge(group, entry, false);
        }
    }

    private enum FilterMode_neoforge {
        ALL("All"),
        ENABLED("Enabled"),
        DISABLED("Disabled");

        private final String displayName;

        FilterMode_neoforge(String displayName) {
            this.displayName = displayName;
        }

        /**
         * Fixed cycle of All, Enabled, Disabled and back to All.
         */
        private FilterMode_neoforge next() {
            if (this == ALL) {
                return ENABLED;
            }

            if (this == ENABLED) {
                return DISABLED;
            }

            return ALL;
        }

        private boolean matches(boolean enabled) {
            return this == ALL || this == ENABLED && enabled || this == DISABLED && !enabled;
        }
    }

    /**
     * Holds the dialog's three lines, its confirm button label, and the action to run if the
     * player confirms; dismissing drops the action unrun.
     */
    private record PendingConfirmation_neoforge(String title, String firstLine, String secondLine, String confirmLabel, Runnable action) {
    }
}
