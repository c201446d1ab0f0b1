/*
 * Builds an in-game settings screen where each entry from the asset index can be switched on or
 * off and given its own light level, or left on a shared default level. Entries are grouped by the
 * mod id that the loaded config assigns to each namespace. refreshDisplayRows turns the groups,
 * the search text and the filter into a flat row list, and updateVisibleRows binds a fixed set of
 * per-slot buttons and sliders to the rows under the scroll offset. Edits stay in working copies
 * until Done writes them to the config file and applies them. Bulk actions, and leaving with
 * unsaved edits, go through a confirmation dialog that hides the other controls, while static
 * fields carry search, filter, scroll and collapsed groups into the next instance.
 */
package io.github.dalvalix.geo_mod.client.screen;

import io.github.dalvalix.geo_mod.config.GeoConfig_forge;
import io.github.dalvalix.geo_mod.resource.GeoAssetIndex;
import io.github.dalvalix.geo_mod.resource.GeoPackService_forge;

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
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.lwjgl.glfw.GLFW;

/**
 * Layout is recomputed in init from the current width and height, while edit state lives in fields
 * set by the constructor, so edits survive a re-layout.
 */
public final class GeoConfigScreen_forge extends Screen {
   private static final Component TITLE = literal("Glowing Emissive Ores Definitive Edition");
   private static final String MINECRAFT_MOD_ID = "minecraft";
   /**
    * Caps the content column; on a screen 854 wide the column is min(820, 854 - 24) = 820 and
    * starts at x = (854 - 820) / 2 = 17.
    */
   private static final int MAX_CONTENT_WIDTH = 820;
   private static final int MIN_MARGIN = 12;
   private static final int CONTROL_HEIGHT = 20;
   /**
    * Rows are 22 pixels apart; row buttons are 19 tall and placed 1 pixel below the row top by
    * rowButtonY, leaving 2 pixels before the next row.
    */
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
   /**
    * Shifts the preview frame and item down by half a pixel; it is applied inside a pushed pose so
    * later drawing is not shifted.
    */
   private static final float PREVIEW_ICON_VERTICAL_OFFSET = 0.5F;
   private static final int PREVIEW_ICON_X_OFFSET = 20;
   private static final int ENTRY_INDICATOR_X_OFFSET = 8;
   private static final int ENTRY_LABEL_X_OFFSET = 44;
   /**
    * Static fields outlive each screen instance, so they carry browsing state from one opening to
    * the next. rememberedStateInitialized stays false until the first rememberScreenState call,
    * which tells restoreRememberedScreenState whether to restore the collapsed set.
    */
   private static boolean rememberedStateInitialized = false;
   private static String rememberedSearchText = "";
   private static GeoConfigScreen_forge.FilterMode_forge rememberedFilterMode = GeoConfigScreen_forge.FilterMode_forge.ALL;
   private static int rememberedScrollIndex;
   private static final Set<String> rememberedCollapsedGroups = new TreeSet<>();
   private final Screen parent;
   private final boolean pauseSingleplayerAudio;
   /**
    * Snapshots of the loaded config; hasUnsavedChanges compares the working copies against them,
    * so they must stay unedited.
    */
   private final Set<String> originalDisabledEntries;
   private final int originalDefaultEmissiveLightLevel;
   private final Map<String, Integer> originalEmissiveLightLevels;
   private final Map<String, String> namespaceModOverrides;
   /**
    * Working copy of disabled entry ids; an entry is on exactly when its id is absent. Ids here
    * that match no known entry are kept and saved but never counted.
    */
   private final Set<String> disabledEntries;
   private int defaultEmissiveLightLevel;
   /**
    * Per-entry light overrides from entry id to a level from 0 to 15; an entry with no key uses
    * defaultEmissiveLightLevel.
    */
   private final Map<String, Integer> emissiveLightLevels;
   private final List<GeoAssetIndex.Entry> allEntries;
   private final List<GeoConfigScreen_forge.ModGroup_forge> modGroups;
   private final Set<String> collapsedGroups;
   /**
    * Flat list rebuilt by refreshDisplayRows: one header row per group that has matches, followed
    * by its matching entries when the group is expanded.
    */
   private final List<GeoConfigScreen_forge.DisplayRow_forge> displayRows;
   /**
    * Every widget that must be hidden and disabled while a confirmation dialog is open; the search
    * box and the two dialog buttons are handled separately in applyConfirmationState.
    */
   private final List<AbstractWidget> mainWidgets;
   private final List<Button> entryToggleButtons;
   private final List<GeoConfigScreen_forge.EntryLightLevelSlider_forge> entryLightLevelSliders;
   private final List<Button> groupEnableButtons;
   private final List<Button> groupDisableButtons;
   private EditBox searchBox;
   private Button filterButton;
   private GeoConfigScreen_forge.DefaultLightLevelSlider_forge defaultLightLevelSlider;
   private Button enableAllButton;
   private Button disableAllButton;
   private Button modalConfirmButton;
   private Button modalCancelButton;
   /**
    * Row shown in each on-screen slot, or null for slots past the end of the list; its length
    * equals visibleRowCount after init.
    */
   private GeoConfigScreen_forge.DisplayRow_forge[] visibleRows;
   private GeoConfigScreen_forge.FilterMode_forge filterMode;
   private String searchText;
   /**
    * Non-null while a confirmation dialog is open; mouse handling and widget visibility branch on
    * it.
    */
   private GeoConfigScreen_forge.PendingConfirmation_forge pendingConfirmation;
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
   /**
    * Largest scroll offset, displayRows size minus visibleRowCount and never below 0; 40 rows in
    * 15 slots gives 25.
    */
   private int maxScrollIndex;
   /**
    * Entries that pass both search and filter, counted even when their group is collapsed; shown
    * as the matches figure in the summary.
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
   /**
    * Set only when this screen paused the sound manager, so removed resumes sound only in that
    * case and repeated init calls do not pause twice.
    */
   private boolean singleplayerAudioPaused;

   /**
    * Opens without pausing sound.
    */
   public GeoConfigScreen_forge(Screen parent) {
      this(parent, false);
   }

   public GeoConfigScreen_forge(Screen parent, boolean pauseSingleplayerAudio) {
      // Loads the config from the pack service's path on every opening, so the screen starts from
      // what is stored there.
      this(parent, GeoConfig_forge.load(GeoPackService_forge.configPath()), pauseSingleplayerAudio);
   }

   private GeoConfigScreen_forge(Screen parent, GeoConfig_forge config, boolean pauseSingleplayerAudio) {
      super(TITLE);
      this.collapsedGroups = new TreeSet<>();
      this.displayRows = new ArrayList<>();
      this.mainWidgets = new ArrayList<>();
      this.entryToggleButtons = new ArrayList<>();
      this.entryLightLevelSliders = new ArrayList<>();
      this.groupEnableButtons = new ArrayList<>();
      this.groupDisableButtons = new ArrayList<>();
      this.visibleRows = new GeoConfigScreen_forge.DisplayRow_forge[0];
      this.filterMode = GeoConfigScreen_forge.FilterMode_forge.ALL;
      this.searchText = "";
      this.parent = parent;
      this.pauseSingleplayerAudio = pauseSingleplayerAudio;
      // Two copies of each edited setting are made: the originals for change detection and the
      // working ones the controls edit. Copying into new collections keeps edits out of the loaded
      // config object.
      this.originalDisabledEntries = new TreeSet<>(config.disabledEntries());
      this.originalDefaultEmissiveLightLevel = config.defaultEmissiveLightLevel();
      this.originalEmissiveLightLevels = new TreeMap<>(config.emissiveLightLevels());
      this.namespaceModOverrides = new TreeMap<>(config.namespaceModOverrides());
      this.disabledEntries = new TreeSet<>(config.disabledEntries());
      this.defaultEmissiveLightLevel = config.defaultEmissiveLightLevel();
      this.emissiveLightLevels = new TreeMap<>(config.emissiveLightLevels());
      this.allEntries = new ArrayList<>(GeoPackService_forge.availableConfigEntries());
      // Sorted by namespace, then display name, then id; buildModGroups sorts each group's entries
      // again and orders the groups itself.
      this.allEntries.sort(Comparator.comparing(GeoAssetIndex.Entry::namespace).thenComparing(GeoConfigScreen_forge::displayName).thenComparing(GeoAssetIndex.Entry::id));
      // Groups must exist before restoreRememberedScreenState, which filters the remembered
      // collapsed ids against them.
      this.modGroups = buildModGroups(this.allEntries, config);
      this.restoreRememberedScreenState();
   }

   private void restoreRememberedScreenState() {
      // Null remembered values fall back to defaults. The scroll offset is only floored at 0 here;
      // refreshDisplayRows in init clamps it to the real list length once visibleRowCount is
      // known.
      this.searchText = rememberedSearchText == null ? "" : rememberedSearchText;
      this.filterMode = rememberedFilterMode == null ? GeoConfigScreen_forge.FilterMode_forge.ALL : rememberedFilterMode;
      this.scrollIndex = Math.max(0, rememberedScrollIndex);
      // After the first opening, the remembered collapsed set is restored, limited to ids of
      // groups that exist in this instance.
      if (rememberedStateInitialized) {
         Set<String> currentGroupIds = new TreeSet<>();

         for (GeoConfigScreen_forge.ModGroup_forge group : this.modGroups) {
            currentGroupIds.add(group.id);
         }

         for (String groupId : rememberedCollapsedGroups) {
            if (currentGroupIds.contains(groupId)) {
               this.collapsedGroups.add(groupId);
            }
         }

      } else {
         // On first open, start with every group collapsed when there is more than one.
         if (this.modGroups.size() > 1) {
            for (GeoConfigScreen_forge.ModGroup_forge group : this.modGroups) {
               this.collapsedGroups.add(group.id);
            }
         }

      }
   }

   /**
    * Copies the current browsing state into the static fields; called after every list rebuild and
    * every scroll change, so the next opening sees the latest state.
    */
   private void rememberScreenState() {
      rememberedStateInitialized = true;
      rememberedSearchText = this.searchText == null ? "" : this.searchText;
      rememberedFilterMode = this.filterMode == null ? GeoConfigScreen_forge.FilterMode_forge.ALL : this.filterMode;
      rememberedScrollIndex = Math.max(0, this.scrollIndex);
      rememberedCollapsedGroups.clear();
      rememberedCollapsedGroups.addAll(this.collapsedGroups);
   }

   /**
    * Runs on first show and again whenever the screen is laid out anew; it clears the per-slot
    * lists so they match the freshly added widgets, then recomputes every coordinate from width
    * and height.
    */
   protected void init() {
      this.mainWidgets.clear();
      this.entryToggleButtons.clear();
      this.entryLightLevelSliders.clear();
      this.groupEnableButtons.clear();
      this.groupDisableButtons.clear();
      this.draggingScrollbar = false;
      this.pauseSingleplayerAudioIfNeeded();
      // The column is at least 180 wide even on tiny windows. At width 854: contentWidth 820,
      // contentLeft 17, rowWidth 820 - 7 - 5 = 808, and controls are not compact because 820 is at
      // least 500.
      int availableWidth = Math.max(180, this.width - 24);
      this.contentWidth = Math.min(MAX_CONTENT_WIDTH, availableWidth);
      this.contentLeft = (this.width - this.contentWidth) / 2;
      this.rowWidth = this.contentWidth - SCROLLBAR_WIDTH - 5;
      this.controlY = 31;
      this.compactControls = this.contentWidth < 500;
      int searchBoxX = this.contentLeft;
      int searchBoxWidth;
      int filterButtonX;
      // Compact layout gives the filter button a quarter of the column, kept within 80..96; at
      // contentWidth 276 it is 80 wide and the search box gets 276 - 80 - 6 = 190.
      if (this.compactControls) {
         int filterWidth = Math.min(FILTER_BUTTON_WIDTH, Math.max(80, this.contentWidth / 4));
         searchBoxWidth = this.contentWidth - filterWidth - BUTTON_GAP;
         filterButtonX = searchBoxX + searchBoxWidth + BUTTON_GAP;
      } else {
         searchBoxWidth = this.contentWidth - FILTER_BUTTON_WIDTH - BUTTON_GAP;
         filterButtonX = searchBoxX + searchBoxWidth + BUTTON_GAP;
      }

      // The summary row sits 10 pixels under the controls (y 61 with controlY 31), and the list
      // starts one row plus 8 pixels lower, at y 91.
      this.summaryY = this.controlY + CONTROL_HEIGHT + 10;
      int summaryButtonY = this.rowButtonY(this.summaryY);
      this.defaultLightSliderWidth = this.summaryDefaultLightSliderWidth();
      int bulkButtonWidth = this.summaryBulkButtonWidth(this.defaultLightSliderWidth);
      int enableAllButtonX = this.summaryEnableAllButtonX(bulkButtonWidth);
      int disableAllButtonX = enableAllButtonX + bulkButtonWidth + BUTTON_GAP;
      // The slider sits left of the two bulk buttons; at contentWidth 820 and contentLeft 17,
      // Enable All is at 699, Disable All at 771, and the slider at 699 - 6 - 116 = 577.
      this.defaultLightSliderX = enableAllButtonX - BUTTON_GAP - this.defaultLightSliderWidth;
      this.defaultLightSliderY = summaryButtonY;
      this.listTop = this.summaryY + ROW_HEIGHT + 8;
      this.searchBox = new EditBox(this.font, searchBoxX, this.controlY, searchBoxWidth, CONTROL_HEIGHT, literal("Search"));
      this.searchBox.setMaxLength(128);
      // The value is set before the responder is attached, so restoring the remembered text does
      // not reset the restored scroll offset.
      this.searchBox.setValue(this.searchText);
      // Every edit rebuilds the list from the top, since the old offset may point past a shorter
      // result.
      this.searchBox.setResponder((value) -> {
         this.searchText = value;
         this.scrollIndex = 0;
         this.refreshDisplayRows();
      });
      this.addRenderableWidget(this.searchBox);
      // The label is left blank here and filled by updateFilterButton during refreshDisplayRows at
      // the end of init; the width runs to the column's right edge.
      this.filterButton = this.addMainButton(filterButtonX, this.controlY, this.contentLeft + this.contentWidth - filterButtonX, literal(""), (button) -> {
         this.cycleFilterMode();
      });
      this.defaultLightLevelSlider = this.addDefaultLightLevelSlider(this.defaultLightSliderX, this.defaultLightSliderY, this.defaultLightSliderWidth);
      this.enableAllButton = this.addRowButton(enableAllButtonX, summaryButtonY, bulkButtonWidth, literal("Enable All"), (button) -> {
         this.requestGlobalBulkAction(true);
      });
      this.disableAllButton = this.addRowButton(disableAllButtonX, summaryButtonY, bulkButtonWidth, literal("Disable All"), (button) -> {
         this.requestGlobalBulkAction(false);
      });
      // At height 480: footerY 450, list space 450 - 8 - 91 = 351, so 15 slots and listBottom 91 +
      // 330 = 421. At least one slot exists even on a very short window.
      this.footerY = this.height - CONTROL_HEIGHT - 10;
      int availableListHeight = Math.max(ROW_HEIGHT, this.footerY - 8 - this.listTop);
      this.visibleRowCount = Math.max(1, availableListHeight / ROW_HEIGHT);
      this.listBottom = this.listTop + this.visibleRowCount * ROW_HEIGHT;
      this.visibleRows = new DisplayRow_forge[this.visibleRowCount];

      // Creates four widgets per slot once. Their callbacks capture the slot index, not a row, so
      // they act on whatever row updateVisibleRows has bound to that slot at click time. All start
      // hidden until rows are bound.
      for(int slot = 0; slot < this.visibleRowCount; ++slot) {
         int rowSlot = slot;
         int rowY = this.listTop + slot * ROW_HEIGHT;
         Button entryToggle = this.addRowButton(this.entryToggleButtonX(), this.rowButtonY(rowY), TOGGLE_WIDTH, literal(""), (ignored) -> {
            this.activateVisibleRow(rowSlot);
         });
         entryToggle.visible = false;
         this.entryToggleButtons.add(entryToggle);
         GeoConfigScreen_forge.EntryLightLevelSlider_forge entryLightLevel = this.addEntryLightLevelSlider(this.entryLightLevelSliderX(), this.rowButtonY(rowY), LIGHT_LEVEL_WIDTH, rowSlot);
         entryLightLevel.visible = false;
         this.entryLightLevelSliders.add(entryLightLevel);
         Button groupEnable = this.addRowButton(this.groupEnableButtonX(), this.rowButtonY(rowY), GROUP_BULK_BUTTON_WIDTH, literal("Enable"), (ignored) -> {
            this.requestGroupBulkAction(rowSlot, true);
         });
         groupEnable.visible = false;
         this.groupEnableButtons.add(groupEnable);
         Button groupDisable = this.addRowButton(this.groupDisableButtonX(), this.rowButtonY(rowY), GROUP_BULK_BUTTON_WIDTH, literal("Disable"), (ignored) -> {
            this.requestGroupBulkAction(rowSlot, false);
         });
         groupDisable.visible = false;
         this.groupDisableButtons.add(groupDisable);
      }

      // Order matters: slot widgets must exist before refreshDisplayRows binds rows to them, and
      // applyConfirmationState runs last so a dialog left open across a re-layout hides the
      // freshly made widgets again.
      this.createFooterButtons();
      this.createConfirmationButtons();
      this.refreshDisplayRows();
      this.applyConfirmationState();
   }

   private void createFooterButtons() {
      // Each of the two buttons takes half the column, kept within 120..190; at contentWidth 820
      // each is 190, and the pair of 386 pixels is centred on the screen.
      int buttonWidth = Mth.clamp((this.contentWidth - BUTTON_GAP) / 2, 120, FOOTER_BUTTON_WIDTH);
      int totalWidth = buttonWidth * 2 + BUTTON_GAP;
      int startX = (this.width - totalWidth) / 2;
      this.addMainButton(startX, this.footerY, buttonWidth, literal("Cancel"), (button) -> {
         this.requestClose();
      });
      this.addMainButton(startX + buttonWidth + BUTTON_GAP, this.footerY, buttonWidth, literal("Done"), (button) -> {
         this.saveAndClose();
      });
   }

   private void createConfirmationButtons() {
      // Dialog width follows the widest of three sample lines plus 70, clamped to 320..430, and
      // the dialog is centred; its buttons sit 14 pixels above its bottom edge.
      int widestLine = Math.max(this.font.width("Discard unsaved changes?"), Math.max(this.font.width("This will disable 999 entries in Universal Ores."), this.font.width("Changes are applied only when you press Done.")));
      this.modalWidth = Mth.clamp(widestLine + 70, MODAL_MIN_WIDTH, MODAL_MAX_WIDTH);
      this.modalLeft = (this.width - this.modalWidth) / 2;
      this.modalTop = (this.height - MODAL_HEIGHT) / 2;
      int confirmWidth = Math.max(96, this.font.width("Disable All") + 22);
      int cancelWidth = Math.max(96, this.font.width("Cancel") + 22);
      int totalWidth = confirmWidth + cancelWidth + BUTTON_GAP;
      int startX = this.modalLeft + (this.modalWidth - totalWidth) / 2;
      int buttonY = this.modalTop + MODAL_HEIGHT - CONTROL_HEIGHT - 14;
      // Added without mainWidgets, so applyConfirmationState shows these two only while a dialog
      // is open and hides them otherwise.
      this.modalConfirmButton = this.addButton(startX, buttonY, confirmWidth, literal("Confirm"), (button) -> {
         this.confirmPendingAction();
      });
      this.modalCancelButton = this.addButton(startX + confirmWidth + BUTTON_GAP, buttonY, cancelWidth, literal("Cancel"), (button) -> {
         this.dismissConfirmation();
      });
   }

   /**
    * The entry toggle is right-aligned 4 pixels inside the row; with contentLeft 17 and rowWidth
    * 808 it starts at 769, and the light slider at 769 - 6 - 96 = 667.
    */
   private int entryToggleButtonX() {
      return this.contentLeft + this.rowWidth - TOGGLE_WIDTH - 4;
   }

   private int entryLightLevelSliderX() {
      return this.entryToggleButtonX() - BUTTON_GAP - LIGHT_LEVEL_WIDTH;
   }

   /**
    * Keeps room for the summary text: a third of the column, held between 50 and 110.
    */
   private int summaryReservedTextWidth() {
      return Math.min(SUMMARY_MIN_TEXT_WIDTH, Math.max(50, this.contentWidth / 3));
   }

   private int summaryControlsAvailableWidth() {
      return Math.max(3, this.contentWidth - this.summaryReservedTextWidth() - BUTTON_GAP);
   }

   /**
    * With 260 or more pixels of room, fixed widths are used; below that, the room minus 12 is
    * split three ways. At contentWidth 276 the room is 276 - 92 - 6 = 178, giving a slider of 55
    * and bulk buttons of (178 - 55 - 12) / 2 = 55.
    */
   private int summaryDefaultLightSliderWidth() {
      int preferredControlsWidth = 260;
      int availableControlsWidth = this.summaryControlsAvailableWidth();
      return availableControlsWidth >= preferredControlsWidth ? DEFAULT_LIGHT_SLIDER_WIDTH : Math.max(1, (availableControlsWidth - 12) / 3);
   }

   private int summaryBulkButtonWidth(int defaultLightSliderWidth) {
      int preferredControlsWidth = 260;
      int availableControlsWidth = this.summaryControlsAvailableWidth();
      return availableControlsWidth >= preferredControlsWidth ? GROUP_BULK_BUTTON_WIDTH : Math.max(1, (availableControlsWidth - defaultLightSliderWidth - 12) / 2);
   }

   private int summaryEnableAllButtonX(int bulkButtonWidth) {
      return this.contentLeft + this.contentWidth - bulkButtonWidth * 2 - BUTTON_GAP;
   }

   /**
    * Repeats init's summary layout to find the space left of the default slider; at contentWidth
    * 820 that is 577 - 17 - 6 = 554.
    */
   private int summaryTextWidth() {
      int defaultLightSliderWidth = this.summaryDefaultLightSliderWidth();
      int bulkButtonWidth = this.summaryBulkButtonWidth(defaultLightSliderWidth);
      int enableAllButtonX = this.summaryEnableAllButtonX(bulkButtonWidth);
      int defaultLightSliderX = enableAllButtonX - BUTTON_GAP - defaultLightSliderWidth;
      return Math.max(1, defaultLightSliderX - this.contentLeft - BUTTON_GAP);
   }

   /**
    * Group bulk buttons are right-aligned like the entry toggle; at rowWidth 808 Disable starts at
    * 755 and Enable at 683.
    */
   private int groupDisableButtonX() {
      return this.contentLeft + this.rowWidth - GROUP_BULK_BUTTON_WIDTH - 4;
   }

   private int groupEnableButtonX() {
      return this.groupDisableButtonX() - BUTTON_GAP - GROUP_BULK_BUTTON_WIDTH;
   }

   private int rowButtonY(int rowY) {
      return rowY + 1;
   }

   private void cycleFilterMode() {
      // Cycling changes which rows exist, so the list restarts at the top.
      this.filterMode = this.filterMode.next();
      this.scrollIndex = 0;
      this.refreshDisplayRows();
   }

   /**
    * Opens a dialog only when at least one entry would flip; the number shown counts entries whose
    * state differs from the target, not all entries.
    */
   private void requestGlobalBulkAction(boolean enabled) {
      int affected = this.countEntriesThatWouldChange(this.allEntries, enabled);
      if (affected > 0) {
         String action = enabled ? "enable" : "disable";
         this.showConfirmation(enabled ? "Enable all entries?" : "Disable all entries?", "This will " + action + " " + affected + " entries across all installed mods.", "Changes are applied only when you press Done.", enabled ? "Enable All" : "Disable All", () -> {
            this.setEntriesEnabled(this.allEntries, enabled);
         });
      }
   }

   /**
    * Resolves the group through the row currently in the slot; an empty slot, an entry row, or a
    * group already in the target state opens nothing.
    */
   private void requestGroupBulkAction(int slot, boolean enabled) {
      if (slot >= 0 && slot < this.visibleRows.length) {
         GeoConfigScreen_forge.DisplayRow_forge row = this.visibleRows[slot];
         if (row != null) {
            if (!row.groupHeader) {
               return;
            }

            GeoConfigScreen_forge.ModGroup_forge group = row.group;
            int affected = this.countEntriesThatWouldChange(group.entries, enabled);
            if (affected <= 0) {
               return;
            }

            String action = enabled ? "enable" : "disable";
            this.showConfirmation((enabled ? "Enable all " : "Disable all ") + group.displayName + " entries?", "This will " + action + " " + affected + " entries in " + group.displayName + ".", "Changes are applied only when you press Done.", enabled ? "Enable" : "Disable", () -> {
               this.setEntriesEnabled(group.entries, enabled);
            });
         }

      }
   }

   /**
    * Example: a group of 5 with 2 disabled yields 3 for a disable request and 2 for an enable
    * request.
    */
   private int countEntriesThatWouldChange(List<GeoAssetIndex.Entry> entries, boolean enabled) {
      int affected = 0;

      for (GeoAssetIndex.Entry entry : entries) {
         boolean currentlyEnabled = !this.disabledEntries.contains(entry.id());
         if (currentlyEnabled != enabled) {
            ++affected;
         }
      }

      return affected;
   }

   /**
    * Applies to every given entry regardless of search or filter, then rebuilds, since under a
    * filter the changed entries may leave or join the list.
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
    * Header rows expand or collapse; entry rows flip on or off. Empty or out-of-range slots do
    * nothing.
    */
   private void activateVisibleRow(int slot) {
      if (slot >= 0 && slot < this.visibleRows.length) {
         GeoConfigScreen_forge.DisplayRow_forge row = this.visibleRows[slot];
         if (row == null) {
            return;
         }

         if (row.groupHeader) {
            this.toggleGroup(row.group);
         } else {
            this.toggleEntry(row.entry);
         }

      }
   }

   private void toggleGroup(GeoConfigScreen_forge.ModGroup_forge group) {
      // Set.remove reports whether the id was present, so the id is either removed (expanding) or,
      // failing that, added (collapsing).
      if (!this.collapsedGroups.remove(group.id)) {
         this.collapsedGroups.add(group.id);
      }

      this.refreshDisplayRows();
   }

   private void toggleEntry(GeoAssetIndex.Entry entry) {
      // Same flip as toggleGroup: removing the id turns the entry on, adding it turns it off.
      if (!this.disabledEntries.remove(entry.id())) {
         this.disabledEntries.add(entry.id());
      }

      this.refreshDisplayRows();
   }

   private void updateDefaultLightLevelSlider() {
      if (this.defaultLightLevelSlider != null) {
         this.defaultLightLevelSlider.syncFromConfig();
      }

   }

   /**
    * Rebuilds rows in group order, then refreshes every dependent widget and stores browsing
    * state; each change to entries, filter, search or collapse passes through here.
    */
   private void refreshDisplayRows() {
      this.displayRows.clear();
      this.matchingEntryCount = 0;
      String normalizedSearch = normalizeSearch(this.searchText);
      boolean searching = !normalizedSearch.isEmpty();

      for (GeoConfigScreen_forge.ModGroup_forge group : this.modGroups) {
         List<GeoAssetIndex.Entry> matchingEntries = new ArrayList<>();
         // A search that matches the group's id or display name admits all of its entries that
         // pass the filter, so typing a mod name lists that whole group.
         boolean groupMatchesSearch = searching && group.searchableText.contains(normalizedSearch);

         for (GeoAssetIndex.Entry entry : group.entries) {
            boolean enabled = !this.disabledEntries.contains(entry.id());
            // The filter is checked first; the per-entry text match runs only when the search is
            // not empty and the group itself did not match.
            if (this.filterMode.matches(enabled)) {
               if (groupMatchesSearch || !searching || this.entryMatchesSearch(entry, normalizedSearch)) {
                  matchingEntries.add(entry);
               }
            }
         }

         if (!matchingEntries.isEmpty()) {
            this.matchingEntryCount += matchingEntries.size();
            this.displayRows.add(GeoConfigScreen_forge.DisplayRow_forge.group(group));
            // While searching, every group with matches is shown expanded.
            boolean expanded = searching || !this.collapsedGroups.contains(group.id);
            if (expanded) {
               for (GeoAssetIndex.Entry entry : matchingEntries) {
                  this.displayRows.add(GeoConfigScreen_forge.DisplayRow_forge.entry(group, entry));
               }
            }
         }
      }

      // Clamping keeps the offset valid after the list shrinks; with 40 rows and 15 slots the
      // offset ends within 0..25.
      this.maxScrollIndex = Math.max(0, this.displayRows.size() - this.visibleRowCount);
      this.scrollIndex = Mth.clamp(this.scrollIndex, 0, this.maxScrollIndex);
      this.updateFilterButton();
      this.updateDefaultLightLevelSlider();
      this.updateVisibleRows();
      this.updateGlobalBulkButtons();
      this.rememberScreenState();
   }

   private boolean entryMatchesSearch(GeoAssetIndex.Entry entry, String normalizedSearch) {
      // Matches against id, namespace, path and display name joined with spaces and lowercased, so
      // 'iron ore' can match a display name even when the path uses underscores.
      String searchable = (entry.id() + " " + entry.namespace() + " " + entry.path() + " " + displayName(entry)).toLowerCase(Locale.ROOT);
      return searchable.contains(normalizedSearch);
   }

   private void updateFilterButton() {
      if (this.filterButton != null) {
         this.filterButton.setMessage(literal("Filter: " + this.filterMode.displayName));
      }

   }

   private void updateGlobalBulkButtons() {
      if (this.enableAllButton != null && this.disableAllButton != null) {
         // While a dialog is open all three summary controls are inactive. Enable All needs at
         // least one entry off, Disable All at least one on.
         boolean controlsAvailable = this.pendingConfirmation == null;
         this.defaultLightLevelSlider.active = controlsAvailable;
         int enabledCount = this.enabledEntryCount();
         this.enableAllButton.active = controlsAvailable && enabledCount < this.allEntries.size();
         this.disableAllButton.active = controlsAvailable && enabledCount > 0;
      }
   }

   /**
    * Binds each slot to the row at scrollIndex + slot and sets which of its four widgets show:
    * header rows show the group buttons, entry rows the toggle and light slider, and every slot
    * widget is hidden while a dialog is open.
    */
   private void updateVisibleRows() {
      boolean controlsAvailable = this.pendingConfirmation == null;

      for(int slot = 0; slot < this.visibleRowCount; ++slot) {
         int rowIndex = this.scrollIndex + slot;
         Button entryToggle = this.entryToggleButtons.get(slot);
         GeoConfigScreen_forge.EntryLightLevelSlider_forge entryLightLevel = this.entryLightLevelSliders.get(slot);
         Button groupEnable = this.groupEnableButtons.get(slot);
         Button groupDisable = this.groupDisableButtons.get(slot);
         if (rowIndex >= this.displayRows.size()) {
            this.visibleRows[slot] = null;
            entryToggle.visible = false;
            entryLightLevel.visible = false;
            groupEnable.visible = false;
            groupDisable.visible = false;
         } else {
            GeoConfigScreen_forge.DisplayRow_forge row = this.displayRows.get(rowIndex);
            this.visibleRows[slot] = row;
            if (row.groupHeader) {
               int enabledCount = this.enabledEntryCount(row.group);
               entryToggle.visible = false;
               entryLightLevel.visible = false;
               groupEnable.visible = this.pendingConfirmation == null;
               groupDisable.visible = this.pendingConfirmation == null;
               // Group Enable is usable only if some entry in the whole group is off, Disable only
               // if some is on, counting entries hidden by search or filter too.
               groupEnable.active = controlsAvailable && enabledCount < row.group.entries.size();
               groupDisable.active = controlsAvailable && enabledCount > 0;
            } else {
               boolean enabled = !this.disabledEntries.contains(row.entry.id());
               entryToggle.visible = this.pendingConfirmation == null;
               entryToggle.active = controlsAvailable;
               entryToggle.setMessage(literal(enabled ? "ON" : "OFF"));
               entryLightLevel.visible = this.pendingConfirmation == null;
               entryLightLevel.active = controlsAvailable;
               // Rebinding loads the entry's stored override into the slider, so the same slider
               // shows the right value after scrolling.
               entryLightLevel.bindEntry(row.entry.id());
               groupEnable.visible = false;
               groupDisable.visible = false;
            }
         }
      }

   }

   private boolean scrollByRows(int amount) {
      // Returns whether the offset moved, so a wheel turn at either end can fall through to the
      // base handler.
      int nextScrollIndex = Mth.clamp(this.scrollIndex + amount, 0, this.maxScrollIndex);
      if (nextScrollIndex == this.scrollIndex) {
         return false;
      } else {
         this.scrollIndex = nextScrollIndex;
         this.updateVisibleRows();
         this.rememberScreenState();
         return true;
      }
   }

   private boolean isMouseOverRows(double mouseX, double mouseY) {
      // Rows end at rowWidth, 12 pixels short of the column edge, so the scrollbar strip is not
      // part of the row area.
      return mouseX >= this.contentLeft && mouseX < this.contentLeft + this.rowWidth && mouseY >= this.listTop && mouseY < this.listBottom;
   }

   private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
      int scrollbarLeft = this.contentLeft + this.contentWidth - SCROLLBAR_WIDTH;
      // The hit area reaches 2 pixels beyond the 7-pixel track on each side.
      return mouseX >= scrollbarLeft - 2 && mouseX <= scrollbarLeft + SCROLLBAR_WIDTH + 2 && mouseY >= this.listTop && mouseY < this.listBottom;
   }

   private int findVisibleRowSlot(double mouseX, double mouseY) {
      if (!this.isMouseOverRows(mouseX, mouseY)) {
         return -1;
      } else {
         // Example: mouseY at listTop + 45 gives slot 45 / 22 = 2; slots without a row return -1.
         int slot = (int)((mouseY - this.listTop) / ROW_HEIGHT);
         return slot >= 0 && slot < this.visibleRows.length && this.visibleRows[slot] != null ? slot : -1;
      }
   }

   /**
    * Maps the pointer to an offset so the thumb centres under it. With a track of 330, a thumb of
    * 123 and maxScrollIndex 25, travel is 207; a pointer at listTop + 61.5 + 103.5 gives 0.5 and
    * offset round(12.5) = 13.
    */
   private void setScrollFromMouse(double mouseY) {
      if (this.maxScrollIndex <= 0) {
         this.scrollIndex = 0;
         this.updateVisibleRows();
         this.rememberScreenState();
      } else {
         int trackHeight = Math.max(1, this.listBottom - this.listTop);
         int thumbHeight = this.scrollbarThumbHeight(trackHeight);
         int travel = Math.max(1, trackHeight - thumbHeight);
         double normalized = (mouseY - this.listTop - thumbHeight / 2.0D) / travel;
         normalized = Mth.clamp(normalized, 0.0D, 1.0D);
         this.scrollIndex = (int)Math.round(normalized * this.maxScrollIndex);
         this.updateVisibleRows();
         this.rememberScreenState();
      }
   }

   public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
      double mouseX = event.x();
      double mouseY = event.y();
      int button = event.button();
      // While a dialog is open only the base handling runs, and the dialog buttons are then the
      // only active widgets.
      if (this.pendingConfirmation != null) {
         return super.mouseClicked(event, doubleClick);
      } else if (button == 0 && this.isMouseOverScrollbar(mouseX, mouseY)) {
         this.draggingScrollbar = true;
         this.setScrollFromMouse(mouseY);
         return true;
      } else if (button == 1 && this.searchBox != null && this.searchBox.isMouseOver(mouseX, mouseY)) {
         this.searchBox.setValue("");
         this.setFocused(this.searchBox);
         return true;
      } else if (super.mouseClicked(event, doubleClick)) {
         return true;
      } else {
         if (button == 0) {
            int slot = this.findVisibleRowSlot(mouseX, mouseY);
            if (slot >= 0) {
               GeoConfigScreen_forge.DisplayRow_forge row = this.visibleRows[slot];
               // A click on an entry row's background plays the slot's toggle button press sound,
               // since no button handled it.
               if (row != null && !row.groupHeader) {
                  this.entryToggleButtons.get(slot).playDownSound(Minecraft.getInstance().getSoundManager());
               }

               this.activateVisibleRow(slot);
               return true;
            }
         }

         return false;
      }
   }

   /**
    * While a dialog is open drags bypass the scrollbar; otherwise a drag that began on the
    * scrollbar keeps moving the list.
    */
   public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
      double mouseY = event.y();
      int button = event.button();
      if (this.pendingConfirmation != null) {
         return super.mouseDragged(event, dragX, dragY);
      } else if (button == 0 && this.draggingScrollbar) {
         this.setScrollFromMouse(mouseY);
         return true;
      } else {
         return super.mouseDragged(event, dragX, dragY);
      }
   }

   public boolean mouseReleased(MouseButtonEvent event) {
      int button = event.button();
      // Ends a scrollbar drag whether or not a dialog is open.
      if (button == 0 && this.draggingScrollbar) {
         this.draggingScrollbar = false;
         return true;
      } else {
         return super.mouseReleased(event);
      }
   }

   public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
      if (this.pendingConfirmation != null) {
         return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
      } else if ((this.isMouseOverRows(mouseX, mouseY) || this.isMouseOverScrollbar(mouseX, mouseY)) && verticalAmount != 0.0D) {
         // Each wheel step moves three rows; a positive vertical amount scrolls toward the top.
         int amount = verticalAmount > 0.0D ? -3 : 3;
         if (this.scrollByRows(amount)) {
            return true;
         }
      }

      return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
   }

   /**
    * Writes only when something differs. The config is loaded again from its path and only the
    * three edited settings are replaced, so other settings come from what is stored; it is then
    * saved and passed to applyConfigWithoutReload.
    */
   private void saveAndClose() {
      boolean changed = this.hasUnsavedChanges();
      if (changed) {
         GeoConfig_forge config = GeoConfig_forge.load(GeoPackService_forge.configPath());
         config.replaceDisabledEntries(this.disabledEntries);
         config.setDefaultEmissiveLightLevel(this.defaultEmissiveLightLevel);
         config.replaceEmissiveLightLevels(this.emissiveLightLevels);
         config.save(GeoPackService_forge.configPath());
         GeoPackService_forge.applyConfigWithoutReload(config);
      }

      this.returnToParent();
   }

   /**
    * Builds a config holding the namespace overrides and all working settings, without reading or
    * writing the file.
    */
   private GeoConfig_forge currentScreenConfig() {
      GeoConfig_forge config = new GeoConfig_forge();
      config.namespaceModOverrides().putAll(this.namespaceModOverrides);
      config.replaceDisabledEntries(this.disabledEntries);
      config.setDefaultEmissiveLightLevel(this.defaultEmissiveLightLevel);
      config.replaceEmissiveLightLevels(this.emissiveLightLevels);
      return config;
   }

   /**
    * Compares by content, so turning an entry off and back on counts as no change.
    */
   private boolean hasUnsavedChanges() {
      return !this.originalDisabledEntries.equals(this.disabledEntries) || this.originalDefaultEmissiveLightLevel != this.defaultEmissiveLightLevel || !this.originalEmissiveLightLevels.equals(this.emissiveLightLevels);
   }

   /**
    * Leaves at once when nothing changed; otherwise asks, and only confirming Discard returns to
    * the parent screen.
    */
   private void requestClose() {
      if (!this.hasUnsavedChanges()) {
         this.returnToParent();
      } else {
         this.showConfirmation("Discard unsaved changes?", "Your changes have not been saved or applied.", "Leave this screen and lose them?", "Discard", this::returnToParent);
      }
   }

   /**
    * A new request replaces any pending one; scrollbar dragging stops so the list cannot move
    * under the dialog.
    */
   private void showConfirmation(String title, String firstLine, String secondLine, String confirmLabel, Runnable action) {
      this.pendingConfirmation = new GeoConfigScreen_forge.PendingConfirmation_forge(title, firstLine, secondLine, confirmLabel, action);
      this.draggingScrollbar = false;
      this.applyConfirmationState();
   }

   /**
    * The dialog is cleared and widgets restored before the action runs, so the rebuild inside the
    * action sees no dialog and leaves controls enabled.
    */
   private void confirmPendingAction() {
      GeoConfigScreen_forge.PendingConfirmation_forge confirmation = this.pendingConfirmation;
      if (confirmation != null) {
         this.pendingConfirmation = null;
         this.applyConfirmationState();
         confirmation.action.run();
      }
   }

   private void dismissConfirmation() {
      if (this.pendingConfirmation != null) {
         this.pendingConfirmation = null;
         this.applyConfirmationState();
      }
   }

   /**
    * Sets every main widget visible and active together when no dialog is open, then
    * updateVisibleRows hides the slot widgets their rows don't use; without that second step empty
    * slots would show their buttons.
    */
   private void applyConfirmationState() {
      boolean showingConfirmation = this.pendingConfirmation != null;
      if (this.searchBox != null) {
         this.searchBox.visible = !showingConfirmation;
         this.searchBox.active = !showingConfirmation;
         this.searchBox.setEditable(!showingConfirmation);
      }

      for (AbstractWidget widget : this.mainWidgets) {
         widget.visible = !showingConfirmation;
         widget.active = !showingConfirmation;
      }

      if (this.modalConfirmButton != null) {
         this.modalConfirmButton.visible = showingConfirmation;
         this.modalConfirmButton.active = showingConfirmation;
         if (showingConfirmation) {
            this.modalConfirmButton.setMessage(literal(this.pendingConfirmation.confirmLabel));
         }
      }

      if (this.modalCancelButton != null) {
         this.modalCancelButton.visible = showingConfirmation;
         this.modalCancelButton.active = showingConfirmation;
      }

      if (!showingConfirmation) {
         this.updateVisibleRows();
         this.updateGlobalBulkButtons();
      }

   }

   /**
    * Runs when this screen is replaced or closed, restoring paused sound before the base cleanup.
    */
   public void removed() {
      this.resumeSingleplayerAudioIfNeeded();
      super.removed();
   }

   /**
    * Pauses all sound only in a singleplayer world not opened to LAN; the empty array leaves no
    * source exempt. Any other case leaves sound playing.
    */
   private void pauseSingleplayerAudioIfNeeded() {
      if (this.pauseSingleplayerAudio && !this.singleplayerAudioPaused) {
         Minecraft client = Minecraft.getInstance();
         if (!client.hasSingleplayerServer()) {
            return;
         }

         IntegratedServer server = client.getSingleplayerServer();
         if (server != null && !server.isPublished()) {
            client.getSoundManager().pauseAllExcept(new SoundSource[0]);
            this.singleplayerAudioPaused = true;
         }
      }

   }

   /**
    * Undoes only the pause this screen made itself.
    */
   private void resumeSingleplayerAudioIfNeeded() {
      if (this.singleplayerAudioPaused) {
         Minecraft.getInstance().getSoundManager().resume();
         this.singleplayerAudioPaused = false;
      }
   }

   /**
    * Escape while a dialog is open only closes the dialog; otherwise it goes through the
    * unsaved-changes check.
    */
   public void onClose() {
      if (this.pendingConfirmation != null) {
         this.dismissConfirmation();
      } else {
         this.requestClose();
      }

   }

   /**
    * Reported as a pause screen, so a singleplayer game pauses while it is open.
    */
   public boolean isPauseScreen() {
      return true;
   }

   public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
      this.renderScreenBackdrop(graphics, mouseX, mouseY);
   }

   /**
    * The base render draws the backdrop and all widgets, the foreground text follows, and the
    * dialog overlay comes last, drawing its two buttons again so they sit above the dimming fill.
    */
   public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
      super.render(graphics, mouseX, mouseY, partialTick);
      this.renderScreenForeground(graphics, mouseX, mouseY);
      if (this.pendingConfirmation != null) {
         this.renderConfirmationOverlay(graphics, mouseX, mouseY, partialTick);
      }

   }

   /**
    * Layers in order: full background, header and footer bands with 1-pixel separator lines, a
    * frame 2 pixels around the list, the list area, then row backgrounds.
    */
   private void renderScreenBackdrop(GuiGraphics graphics, int mouseX, int mouseY) {
      this.fillRect(graphics, 0, 0, this.width, this.height, 0xFF101010);
      this.fillRect(graphics, 0, 0, this.width, this.listTop - 5, 0xFF171717);
      this.fillRect(graphics, 0, this.footerY - 7, this.width, this.height, 0xFF171717);
      this.fillRect(graphics, 0, this.listTop - 6, this.width, this.listTop - 5, 0xFF4A4A4A);
      this.fillRect(graphics, 0, this.footerY - 8, this.width, this.footerY - 7, 0xFF4A4A4A);
      this.fillRect(graphics, this.contentLeft - 2, this.listTop - 2, this.contentLeft + this.contentWidth + 2, this.listBottom + 2, 0xFF555555);
      this.fillRect(graphics, this.contentLeft, this.listTop, this.contentLeft + this.contentWidth, this.listBottom, 0xFF050505);
      this.renderRowBackgrounds(graphics, mouseX, mouseY);
   }

   private void renderRowBackgrounds(GuiGraphics graphics, int mouseX, int mouseY) {
      for(int slot = 0; slot < this.visibleRows.length; ++slot) {
         GeoConfigScreen_forge.DisplayRow_forge row = this.visibleRows[slot];
         if (row != null) {
            int y = this.listTop + slot * ROW_HEIGHT;
            // Hover highlight is suppressed while a dialog is open. Entry stripes alternate by
            // slot, not row index, so they stay fixed on screen as the list scrolls.
            boolean hovered = this.pendingConfirmation == null && mouseX >= this.contentLeft && mouseX < this.contentLeft + this.rowWidth && mouseY >= y && mouseY < y + ROW_HEIGHT;
            int color;
            if (row.groupHeader) {
               color = hovered ? 0xFF454545 : 0xFF2B2B2B;
            } else {
               color = hovered ? 0xFF383838 : (slot % 2 == 0 ? 0xFF151515 : 0xFF1C1C1C);
            }

            this.fillRect(graphics, this.contentLeft, y, this.contentLeft + this.rowWidth, y + ROW_HEIGHT - 1, color);
         }
      }

   }

   private void renderScreenForeground(GuiGraphics graphics, int mouseX, int mouseY) {
      graphics.drawCenteredString(this.font, this.title, this.width / 2, 10, -1);
      graphics.drawString(this.font, literal(this.fitText(this.createSummaryText(), this.summaryTextWidth())), this.contentLeft, this.summaryY + 7, 0xFFBEBEBE, false);
      this.renderRowForegrounds(graphics);
      this.renderScrollBar(graphics);
      if (this.displayRows.isEmpty()) {
         graphics.drawCenteredString(this.font, literal("No results match the current search and filter"), this.width / 2, this.listTop + 18, 0xFFA0A0A0);
      }

      this.renderDefaultLightTooltip(graphics, mouseX, mouseY);
   }

   private void renderRowForegrounds(GuiGraphics graphics) {
      for(int slot = 0; slot < this.visibleRows.length; ++slot) {
         GeoConfigScreen_forge.DisplayRow_forge row = this.visibleRows[slot];
         if (row != null) {
            int y = this.listTop + slot * ROW_HEIGHT;
            if (row.groupHeader) {
               this.renderGroupHeader(graphics, row.group, y);
            } else {
               this.renderEntryRow(graphics, row.group, row.entry, y);
            }
         }
      }

   }

   private void renderGroupHeader(GuiGraphics graphics, GeoConfigScreen_forge.ModGroup_forge group, int y) {
      // Uses the same expanded test as the row builder, so the [-] or [+] marker agrees with
      // whether the group's entries are listed.
      boolean expanded = !normalizeSearch(this.searchText).isEmpty() || !this.collapsedGroups.contains(group.id);
      String prefix = expanded ? "[-] " : "[+] ";
      String count = this.enabledEntryCount(group) + " / " + group.entries.size();
      // The 'enabled / total' count sits 8 pixels left of the group Enable button, and the label
      // is trimmed to end before it, keeping at least 20 pixels.
      int countX = this.groupEnableButtonX() - this.font.width(count) - 8;
      int labelWidth = Math.max(20, countX - this.contentLeft - 18);
      String label = this.fitText(prefix + group.displayName, labelWidth);
      this.fillRect(graphics, this.contentLeft + 3, y + 4, this.contentLeft + 6, y + ROW_HEIGHT - 5, 0xFF7FB7E8);
      graphics.drawString(this.font, literal(label), this.contentLeft + 11, y + 7, -1, false);
      graphics.drawString(this.font, literal(count), countX, y + 7, 0xFFBEBEBE, false);
   }

   private void renderEntryRow(GuiGraphics graphics, GeoConfigScreen_forge.ModGroup_forge group, GeoAssetIndex.Entry entry, int y) {
      boolean enabled = !this.disabledEntries.contains(entry.id());
      int indicatorColor = enabled ? 0xFF55B95F : 0xFFB95555;
      int textColor = enabled ? -986896 : 0xFFA8A8A8;
      this.fillRect(graphics, this.contentLeft + ENTRY_INDICATOR_X_OFFSET, y + 4, this.contentLeft + ENTRY_INDICATOR_X_OFFSET + 3, y + ROW_HEIGHT - 5, indicatorColor);
      this.renderEntryPreviewIcon(graphics, entry, enabled, y);
      String label = displayName(entry);
      // When a group gathers several namespaces, each entry is prefixed with its formatted
      // namespace so same-named entries can be told apart.
      if (group.multipleNamespaces) {
         label = formatWords(entry.namespace()) + "  |  " + label;
      }

      int labelX = this.contentLeft + ENTRY_LABEL_X_OFFSET;
      // The label may extend up to the light slider minus a gap, with a floor of 20 pixels.
      int labelWidth = Math.max(20, this.entryLightLevelSliderX() - labelX - BUTTON_GAP);
      label = this.fitText(label, labelWidth);
      graphics.drawString(this.font, literal(label), labelX, y + 7, textColor, false);
   }

   private void renderEntryPreviewIcon(GuiGraphics graphics, GeoAssetIndex.Entry entry, boolean enabled, int y) {
      BlockState state = this.previewBlockState(entry);
      if (state != null) {
         int iconX = this.contentLeft + PREVIEW_ICON_X_OFFSET;
         int iconY = this.previewIconY(y);
         graphics.pose().pushMatrix();
         graphics.pose().translate(0.0F, PREVIEW_ICON_VERTICAL_OFFSET);
         this.renderPreviewFrame(graphics, iconX, iconY);
         this.renderItemPreview(graphics, state, iconX, iconY);
         graphics.pose().popMatrix();
      }
   }

   private void renderItemPreview(GuiGraphics graphics, BlockState state, int iconX, int iconY) {
      // A block with no item form gives an empty stack, which is skipped, leaving just the frame.
      ItemStack stack = new ItemStack(state.getBlock().asItem());
      if (!stack.isEmpty()) {
         graphics.renderItem(stack, iconX + PREVIEW_ITEM_PADDING, iconY + PREVIEW_ITEM_PADDING);
      }

   }

   private void renderPreviewFrame(GuiGraphics graphics, int iconX, int iconY) {
      // A filled square with a 1-pixel border on each side.
      this.fillRect(graphics, iconX, iconY, iconX + PREVIEW_ICON_SIZE, iconY + PREVIEW_ICON_SIZE, 0xFF050505);
      this.fillRect(graphics, iconX, iconY, iconX + PREVIEW_ICON_SIZE, iconY + 1, 0xFF2D2D2D);
      this.fillRect(graphics, iconX, iconY + PREVIEW_ICON_SIZE - 1, iconX + PREVIEW_ICON_SIZE, iconY + PREVIEW_ICON_SIZE, 0xFF2D2D2D);
      this.fillRect(graphics, iconX, iconY, iconX + 1, iconY + PREVIEW_ICON_SIZE, 0xFF2D2D2D);
      this.fillRect(graphics, iconX + PREVIEW_ICON_SIZE - 1, iconY, iconX + PREVIEW_ICON_SIZE, iconY + PREVIEW_ICON_SIZE, 0xFF2D2D2D);
   }

   /**
    * The thumb top moves in proportion to the offset; with travel 207, offset 13 of 25 puts it 207
    * * 13 / 25 = 107 pixels down.
    */
   private void renderScrollBar(GuiGraphics graphics) {
      int trackLeft = this.contentLeft + this.contentWidth - SCROLLBAR_WIDTH;
      int trackHeight = Math.max(1, this.listBottom - this.listTop);
      this.fillRect(graphics, trackLeft, this.listTop, trackLeft + SCROLLBAR_WIDTH, this.listBottom, 0xFF202020);
      int thumbHeight = this.scrollbarThumbHeight(trackHeight);
      int thumbTop = this.listTop;
      if (this.maxScrollIndex > 0) {
         int travel = Math.max(0, trackHeight - thumbHeight);
         thumbTop += travel * this.scrollIndex / this.maxScrollIndex;
      }

      int thumbColor = this.draggingScrollbar ? -1 : 0xFFB0B0B0;
      this.fillRect(graphics, trackLeft, thumbTop, trackLeft + SCROLLBAR_WIDTH, thumbTop + thumbHeight, thumbColor);
   }

   private void renderConfirmationOverlay(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
      GeoConfigScreen_forge.PendingConfirmation_forge confirmation = this.pendingConfirmation;
      if (confirmation != null) {
         // Dims the whole screen under a dialog box with a 2-pixel outline; texts are centred on
         // the screen, which is also the dialog's centre.
         this.fillRect(graphics, 0, 0, this.width, this.height, 0xB8000000);
         this.fillRect(graphics, this.modalLeft - 2, this.modalTop - 2, this.modalLeft + this.modalWidth + 2, this.modalTop + MODAL_HEIGHT + 2, 0xFF707070);
         this.fillRect(graphics, this.modalLeft, this.modalTop, this.modalLeft + this.modalWidth, this.modalTop + MODAL_HEIGHT, 0xFF202020);
         graphics.drawCenteredString(this.font, literal(confirmation.title), this.width / 2, this.modalTop + 16, -1);
         graphics.drawCenteredString(this.font, literal(confirmation.firstLine), this.width / 2, this.modalTop + 43, 0xFFD0D0D0);
         graphics.drawCenteredString(this.font, literal(confirmation.secondLine), this.width / 2, this.modalTop + 58, 0xFFAFAFAF);
         this.modalConfirmButton.render(graphics, mouseX, mouseY, partialTick);
         this.modalCancelButton.render(graphics, mouseX, mouseY, partialTick);
      }

   }

   private void fillRect(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
      graphics.fill(left, top, right, bottom, color);
   }

   private int previewIconY(int rowY) {
      // (21 - 20) / 2 is 0 in integer arithmetic, so the icon top sits on the row top and the
      // half-pixel pose offset does the fine shift.
      int rowContentHeight = 21;
      return rowY + (rowContentHeight - PREVIEW_ICON_SIZE) / 2;
   }

   private BlockState previewBlockState(GeoAssetIndex.Entry entry) {
      // Only block entries get a preview; others return null and show no icon.
      if (entry.type() != GeoAssetIndex.EntryType.BLOCK) {
         return null;
      } else {
         Identifier id = createLocation(entry.id());
         Block block = BuiltInRegistries.BLOCK.getValue(id);
         // Unknown ids resolve to air; only real air entries keep it.
         return block != Blocks.AIR || "minecraft:air".equals(entry.id()) ? block.defaultBlockState() : null;
      }
   }

   private int scrollbarThumbHeight(int trackHeight) {
      // With nothing to scroll the thumb fills the track; otherwise it is the visible share of
      // rows, at least 18 pixels. 15 of 40 rows over a 330 track gives 123.
      if (!this.displayRows.isEmpty() && this.maxScrollIndex > 0) {
         return Math.max(18, trackHeight * this.visibleRowCount / this.displayRows.size());
      } else {
         return trackHeight;
      }
   }

   private String createSummaryText() {
      // On and off are counted over all entries, while matches follows search and filter, giving
      // text such as '12 matches | 30 on | 5 off'.
      int enabledCount = this.enabledEntryCount();
      int disabledCount = this.allEntries.size() - enabledCount;
      return this.matchingEntryCount + " matches | " + enabledCount + " on | " + disabledCount + " off";
   }

   /**
    * Counts over known entries only, so on plus off always equals the size of allEntries even if
    * disabledEntries holds unknown ids.
    */
   private int enabledEntryCount() {
      int enabled = 0;

      for (GeoAssetIndex.Entry entry : this.allEntries) {
         if (!this.disabledEntries.contains(entry.id())) {
            ++enabled;
         }
      }

      return enabled;
   }

   private int enabledEntryCount(GeoConfigScreen_forge.ModGroup_forge group) {
      int enabled = 0;

      for (GeoAssetIndex.Entry entry : group.entries) {
         if (!this.disabledEntries.contains(entry.id())) {
            ++enabled;
         }
      }

      return enabled;
   }

   /**
    * Uses the stored slider bounds and ROW_BUTTON_HEIGHT rather than the widget's own hit test.
    */
   private boolean isMouseOverDefaultLightSlider(double mouseX, double mouseY) {
      return this.pendingConfirmation == null && this.defaultLightLevelSlider != null && this.defaultLightLevelSlider.visible && mouseX >= this.defaultLightSliderX && mouseX < this.defaultLightSliderX + this.defaultLightSliderWidth && mouseY >= this.defaultLightSliderY && mouseY < this.defaultLightSliderY + ROW_BUTTON_HEIGHT;
   }

   private List<Component> defaultLightTooltipLines() {
      return List.of(literal("Default Emissive Light Level"), literal("Ores set to Light: Default use this value."));
   }

   /**
    * The box is 12 pixels wider than the longer line and 2 * lineHeight + 13 tall, 31 with a
    * 9-pixel font; its x keeps 6 pixels from both screen edges and it sits 6 pixels below the
    * slider. nextStratum starts a new draw layer so the box covers widgets drawn earlier.
    */
   private void renderDefaultLightTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
      if (this.isMouseOverDefaultLightSlider(mouseX, mouseY)) {
         List<Component> lines = this.defaultLightTooltipLines();
         int tooltipWidth = Math.max(this.font.width(lines.get(0)), this.font.width(lines.get(1))) + 12;
         int tooltipLineGap = 3;
         int tooltipHeight = this.font.lineHeight * 2 + tooltipLineGap + 10;
         int tooltipX = Mth.clamp(this.defaultLightSliderX, 6, Math.max(6, this.width - tooltipWidth - 6));
         int tooltipY = this.defaultLightSliderY + ROW_BUTTON_HEIGHT + 6;
         graphics.nextStratum();
         this.fillRect(graphics, tooltipX - 1, tooltipY - 1, tooltipX + tooltipWidth + 1, tooltipY + tooltipHeight + 1, 0xFF500080);
         this.fillRect(graphics, tooltipX, tooltipY, tooltipX + tooltipWidth, tooltipY + tooltipHeight, 0xFF100010);
         graphics.drawString(this.font, lines.get(0), tooltipX + 6, tooltipY + 4, -1, false);
         graphics.drawString(this.font, lines.get(1), tooltipX + 6, tooltipY + 4 + this.font.lineHeight + tooltipLineGap, 0xFFD0D0D0, false);
      }

   }

   /**
    * Returns text that fits unchanged; otherwise adds characters one at a time while the prefix
    * plus '...' still fits, then appends '...'. If no character fits, the result is just '...',
    * which may itself be wider than maxWidth.
    */
   private String fitText(String text, int maxWidth) {
      if (this.font.width(text) <= maxWidth) {
         return text;
      } else {
         String ellipsis = "...";
         int ellipsisWidth = this.font.width(ellipsis);
         StringBuilder result = new StringBuilder();

         for(int index = 0; index < text.length(); ++index) {
            String candidate = result.toString() + text.charAt(index);
            if (this.font.width(candidate) + ellipsisWidth > maxWidth) {
               break;
            }

            result.append(text.charAt(index));
         }

         result.append(ellipsis);
         return result.toString();
      }
   }

   /**
    * Switching screens leads to removed, which resumes any sound this screen paused.
    */
   private void returnToParent() {
      Minecraft.getInstance().setScreen(this.parent);
   }

   private GeoConfigScreen_forge.DefaultLightLevelSlider_forge addDefaultLightLevelSlider(int x, int y, int width) {
      GeoConfigScreen_forge.DefaultLightLevelSlider_forge slider = this.addRenderableWidget(new GeoConfigScreen_forge.DefaultLightLevelSlider_forge(x, y, width, ROW_BUTTON_HEIGHT));
      this.mainWidgets.add(slider);
      return slider;
   }

   private GeoConfigScreen_forge.EntryLightLevelSlider_forge addEntryLightLevelSlider(int x, int y, int width, int slot) {
      GeoConfigScreen_forge.EntryLightLevelSlider_forge slider = this.addRenderableWidget(new GeoConfigScreen_forge.EntryLightLevelSlider_forge(x, y, width, ROW_BUTTON_HEIGHT, slot));
      this.mainWidgets.add(slider);
      return slider;
   }

   /**
    * The main and row helpers register the widget in mainWidgets so it hides under a dialog; plain
    * addButton does not.
    */
   private Button addMainButton(int x, int y, int width, Component text, Button.OnPress onPress) {
      Button button = this.addButton(x, y, width, CONTROL_HEIGHT, text, onPress);
      this.mainWidgets.add(button);
      return button;
   }

   private Button addRowButton(int x, int y, int width, Component text, Button.OnPress onPress) {
      Button button = this.addButton(x, y, width, ROW_BUTTON_HEIGHT, text, onPress);
      this.mainWidgets.add(button);
      return button;
   }

   /**
    * Dialog buttons use the same height as the main controls.
    */
   private Button addButton(int x, int y, int width, Component text, Button.OnPress onPress) {
      return this.addButton(x, y, width, CONTROL_HEIGHT, text, onPress);
   }

   private Button addButton(int x, int y, int width, int height, Component text, Button.OnPress onPress) {
      return this.addRenderableWidget(Button.builder(text, onPress).bounds(x, y, width, height).build());
   }

   /**
    * Groups entries by the mod id the config assigns to each namespace, so several namespaces can
    * share one group. TreeMaps keep ids in order; each group's entries are sorted by display name
    * then id, and the group is marked multi-namespace when more than one namespace fed it.
    */
   private static List<GeoConfigScreen_forge.ModGroup_forge> buildModGroups(List<GeoAssetIndex.Entry> entries, GeoConfig_forge config) {
      Map<String, List<GeoAssetIndex.Entry>> groupedEntries = new TreeMap<>();
      Map<String, Set<String>> groupedNamespaces = new TreeMap<>();

      for (GeoAssetIndex.Entry entry : entries) {
         String modId = config.requiredModId(entry.namespace());
         groupedEntries.computeIfAbsent(modId, (ignored) -> {
            return new ArrayList<>();
         }).add(entry);
         groupedNamespaces.computeIfAbsent(modId, (ignored) -> {
            return new TreeSet<>();
         }).add(entry.namespace());
      }

      List<GeoConfigScreen_forge.ModGroup_forge> groups = new ArrayList<>();

      for (Map.Entry<String, List<GeoAssetIndex.Entry>> groupedEntry : groupedEntries.entrySet()) {
         String modId = groupedEntry.getKey();
         List<GeoAssetIndex.Entry> modEntries = groupedEntry.getValue();
         modEntries.sort(Comparator.comparing(GeoConfigScreen_forge::displayName).thenComparing(GeoAssetIndex.Entry::id));
         String displayName = formatWords(modId);
         // Lowercased 'id display name', for example 'my_mod my mod', which refreshDisplayRows
         // searches by substring.
         String searchableText = (modId + " " + displayName).toLowerCase(Locale.ROOT);
         boolean multipleNamespaces = groupedNamespaces.get(modId).size() > 1;
         groups.add(new GeoConfigScreen_forge.ModGroup_forge(modId, displayName, searchableText, modEntries, multipleNamespaces));
      }

      // Vanilla entries first, then by display name and id.
      groups.sort(Comparator.comparingInt((GeoConfigScreen_forge.ModGroup_forge group) -> {
         return MINECRAFT_MOD_ID.equals(group.id) ? 0 : 1;
      }).thenComparing((group) -> {
         return group.displayName;
      }).thenComparing((group) -> {
         return group.id;
      }));
      return groups;
   }

   /**
    * An id without ':' is taken as a path in the minecraft namespace: 'stone' becomes
    * minecraft:stone, while 'a:b/c' becomes namespace a with path b/c.
    */
   private static Identifier createLocation(String id) {
      int separator = id.indexOf(':');
      String namespace = separator < 0 ? MINECRAFT_MOD_ID : id.substring(0, separator);
      String path = separator < 0 ? id : id.substring(separator + 1);
      return Identifier.fromNamespaceAndPath(namespace, path);
   }

   private static Component literal(String text) {
      return Component.literal(text);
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
    * Underscores, hyphens and dots become spaces, runs of spaces collapse to one, and each word's
    * first letter is uppercased while the rest is kept: 'foo__bar-baz' becomes 'Foo Bar Baz' and
    * 'myMod' becomes 'MyMod'.
    */
   private static String formatWords(String value) {
      String normalized = value.replace('_', ' ').replace('-', ' ').replace('.', ' ');
      StringBuilder result = new StringBuilder(normalized.length());
      boolean capitalizeNext = true;

      for(int index = 0; index < normalized.length(); ++index) {
         char character = normalized.charAt(index);
         if (Character.isWhitespace(character)) {
            if (!result.isEmpty() && result.charAt(result.length() - 1) != ' ') {
               result.append(' ');
            }

            capitalizeNext = true;
         } else {
            result.append(capitalizeNext ? Character.toUpperCase(character) : character);
            capitalizeNext = false;
         }
      }

      return result.toString().trim();
   }

   /**
    * Null counts as an empty search; surrounding spaces are ignored.
    */
   private static String normalizeSearch(String search) {
      return search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
   }

   /**
    * Converts a step index to the 0..1 slider value with clamping; index 8 of 16 gives 0.5, and a
    * maximum of 0 or less always gives 0.
    */
   private static double normalizedSliderValue(int index, int maximumIndex) {
      if (maximumIndex <= 0) {
         return 0.0D;
      } else {
         return (double)Mth.clamp(index, 0, maximumIndex) / maximumIndex;
      }
   }

   /**
    * Cycles All, Enabled, Disabled, then back to All; matches tests an entry's on state against
    * the mode.
    */
   private static enum FilterMode_forge {
      ALL("All"),
      ENABLED("Enabled"),
      DISABLED("Disabled");

      private final String displayName;

      private FilterMode_forge(String displayName) {
         this.displayName = displayName;
      }

      private GeoConfigScreen_forge.FilterMode_forge next() {
         if (this == ALL) {
            return ENABLED;
         } else {
            return this == ENABLED ? DISABLED : ALL;
         }
      }

      private boolean matches(boolean enabled) {
         return this == ALL || this == ENABLED && enabled || this == DISABLED && !enabled;
      }
   }

   /**
    * Header rows carry a null entry; callers read entry only after checking groupHeader.
    */
   private static record DisplayRow_forge(GeoConfigScreen_forge.ModGroup_forge group, GeoAssetIndex.Entry entry, boolean groupHeader) {
      private static GeoConfigScreen_forge.DisplayRow_forge group(GeoConfigScreen_forge.ModGroup_forge group) {
         return new GeoConfigScreen_forge.DisplayRow_forge(group, null, true);
      }

      private static GeoConfigScreen_forge.DisplayRow_forge entry(GeoConfigScreen_forge.ModGroup_forge group, GeoAssetIndex.Entry entry) {
         return new GeoConfigScreen_forge.DisplayRow_forge(group, entry, false);
      }
   }

   private static record ModGroup_forge(String id, String displayName, String searchableText, List<GeoAssetIndex.Entry> entries, boolean multipleNamespaces) {
   }

   /**
    * One per list slot, rebound to whichever entry the slot shows. It has 17 steps: step 0 stands
    * for no override and steps 1..16 for levels 0..15, so level 7 is step 8 and value 0.5.
    */
   private final class EntryLightLevelSlider_forge extends GeoConfigScreen_forge.DiscreteLightSlider_forge {
      private final int slot;
      private String entryId;

      private EntryLightLevelSlider_forge(int x, int y, int width, int height, int slot) {
         super(x, y, width, height, 16, 0);
         this.slot = slot;
         this.updateMessage();
      }

      /**
       * A missing override maps to step 0; stored levels are clamped into 0..15 before shifting up
       * by one.
       */
      private void bindEntry(String entryId) {
         this.entryId = entryId;
         Integer configured = GeoConfigScreen_forge.this.emissiveLightLevels.get(entryId);
         // Index 0 means "use default"; indices 1..16 map to light levels 0..15.
         this.setSelectedIndex(configured == null ? 0 : Mth.clamp(configured.intValue(), 0, 15) + 1);
      }

      protected void updateMessage() {
         int index = this.selectedIndex();
         this.setMessage(GeoConfigScreen_forge.literal(index == 0 ? "Light: Default" : "Light: " + (index - 1)));
      }

      protected void applySelectedIndex(int index) {
         // Writes only if the slot still shows the bound entry, so a slider left from an earlier
         // binding cannot change another entry's level. Step 0 removes the override.
         if (this.entryId != null && this.slot >= 0 && this.slot < GeoConfigScreen_forge.this.visibleRows.length) {
            GeoConfigScreen_forge.DisplayRow_forge row = GeoConfigScreen_forge.this.visibleRows[this.slot];
            if (row != null && !row.groupHeader && this.entryId.equals(row.entry.id())) {
               if (index == 0) {
                  GeoConfigScreen_forge.this.emissiveLightLevels.remove(this.entryId);
               } else {
                  GeoConfigScreen_forge.this.emissiveLightLevels.put(this.entryId, Mth.clamp(index - 1, 0, 15));
               }

            }
         }
      }
   }

   /**
    * Steps map directly to levels 0..15; the label reads the screen field, which
    * applySelectedIndex updates before the label is refreshed.
    */
   private final class DefaultLightLevelSlider_forge extends GeoConfigScreen_forge.DiscreteLightSlider_forge {
      private DefaultLightLevelSlider_forge(int x, int y, int width, int height) {
         super(x, y, width, height, 15, GeoConfigScreen_forge.this.defaultEmissiveLightLevel);
         this.updateMessage();
      }

      /**
       * Reads the screen's working default, not the saved config, so the slider matches current
       * edits after a rebuild.
       */
      private void syncFromConfig() {
         this.setSelectedIndex(GeoConfigScreen_forge.this.defaultEmissiveLightLevel);
      }

      protected void updateMessage() {
         this.setMessage(GeoConfigScreen_forge.literal("Default Light: " + GeoConfigScreen_forge.this.defaultEmissiveLightLevel));
      }

      protected void applySelectedIndex(int index) {
         GeoConfigScreen_forge.this.defaultEmissiveLightLevel = Mth.clamp(index, 0, 15);
         // Slot widgets are refreshed after the default changes.
         GeoConfigScreen_forge.this.updateVisibleRows();
      }
   }

   /**
    * Slider snapped to whole steps from 0 to maximumIndex; subclasses turn a step into stored
    * state through applySelectedIndex and into text through updateMessage.
    */
   private abstract class DiscreteLightSlider_forge extends AbstractSliderButton {
      private final int maximumIndex;

      private DiscreteLightSlider_forge(int x, int y, int width, int height, int maximumIndex, int initialIndex) {
         super(x, y, width, height, GeoConfigScreen_forge.literal(""), GeoConfigScreen_forge.normalizedSliderValue(initialIndex, maximumIndex));
         this.maximumIndex = maximumIndex;
      }

      protected final int selectedIndex() {
         // Rounds to the nearest step: with 15 steps, a value of 0.52 gives round(7.8) = 8.
         return Mth.clamp((int)Math.round(this.value * this.maximumIndex), 0, this.maximumIndex);
      }

      /**
       * Out-of-range indices are clamped by normalizedSliderValue, so moving past either end keeps
       * the end step.
       */
      protected final void setSelectedIndex(int index) {
         this.value = GeoConfigScreen_forge.normalizedSliderValue(index, this.maximumIndex);
         this.updateMessage();
      }

      protected final void snapToSelectedIndex() {
         this.value = GeoConfigScreen_forge.normalizedSliderValue(this.selectedIndex(), this.maximumIndex);
      }

      protected abstract void applySelectedIndex(int index);

      /**
       * Called by the base slider when its value changes. The step is read first, the handle
       * snapped to it (8 / 15, about 0.533, in the example above), then the step is stored and the
       * label redrawn.
       */
      protected final void applyValue() {
         int index = this.selectedIndex();
         this.snapToSelectedIndex();
         this.applySelectedIndex(index);
         this.updateMessage();
      }

      /**
       * The arrow keys move exactly one step and store it at once, while the slider is active (an
       * open dialog makes it inactive). At either end, setSelectedIndex clamps, so the value stays
       * put and is stored again unchanged.
       */
      public boolean keyPressed(KeyEvent event) {
         int keyCode = event.key();
         if (this.active && keyCode == GLFW.GLFW_KEY_LEFT) {
            this.setSelectedIndex(this.selectedIndex() - 1);
            this.applySelectedIndex(this.selectedIndex());
            this.updateMessage();
            return true;
         } else if (this.active && keyCode == GLFW.GLFW_KEY_RIGHT) {
            this.setSelectedIndex(this.selectedIndex() + 1);
            this.applySelectedIndex(this.selectedIndex());
            this.updateMessage();
            return true;
         } else {
            return super.keyPressed(event);
         }
      }
   }

   /**
    * Text, confirm label and action of the open dialog; the action runs only from
    * confirmPendingAction.
    */
   private static record PendingConfirmation_forge(String title, String firstLine, String secondLine, String confirmLabel, Runnable action) {
   }
}
