// Stand-in for the game's client class of this name (not the real game): the one client instance
// and what the mod's code reads from it. Called members only.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The loaded level (null on the title screen) and the open screen (null in game), also by
     *  their SRG names f_91073_ / f_91080_, which setLevel / setScreen keep in step. */
    public ClientLevel level;
    public ClientLevel f_91073_;
    public Screen screen;
    public Screen f_91080_;
    /** Host side: the singleplayer server (null when playing on a remote server), the gui size. */
    public IntegratedServer singleplayerServer;
    public int guiWidth = 480;
    public int guiHeight = 270;
    public final Font font = new Font();
    private final SoundManager soundManager = new SoundManager();

    /** Host side: a level loaded (or left, with null). */
    public void setLevel(ClientLevel level) {
        this.level = level;
        this.f_91073_ = level;
    }

    /** Closes the open screen, then opens the given one at the gui size. */
    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        f_91080_ = next;
        if (next != null) {
            next.init(this, guiWidth, guiHeight);
        }
    }

    /** SRG name of {@link #setScreen}. */
    public void m_91152_(Screen next) {
        setScreen(next);
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** The world renderer and the model manager that holds the texture atlases. */
    public final net.minecraft.client.renderer.LevelRenderer levelRenderer = new net.minecraft.client.renderer.LevelRenderer();
    private final net.minecraft.client.resources.model.ModelManager modelManager = new net.minecraft.client.resources.model.ModelManager();

    public net.minecraft.client.resources.model.ModelManager getModelManager() {
        return modelManager;
    }

    /** The sprite lookup of the atlas at the given location. */
    public java.util.function.Function<net.minecraft.resources.ResourceLocation, net.minecraft.client.renderer.texture.TextureAtlasSprite> getTextureAtlas(net.minecraft.resources.ResourceLocation location) {
        return modelManager.getAtlas(location)::getSprite;
    }

    /** Newer releases' atlases by id; the host puts each one in once stitched. */
    private final net.minecraft.client.renderer.texture.AtlasManager atlasManager = new net.minecraft.client.renderer.texture.AtlasManager();

    public net.minecraft.client.renderer.texture.AtlasManager getAtlasManager() {
        return atlasManager;
    }

    // Resource packs: the client pack repository and the resource manager of the last reload.
    private final net.minecraft.server.packs.repository.PackRepository resourcePackRepository =
            new net.minecraft.server.packs.repository.PackRepository();
    private final net.minecraft.server.packs.resources.ReloadableResourceManager resourceManager =
            new net.minecraft.server.packs.resources.ReloadableResourceManager();

    /** SRG name of getInstance. */
    public static Minecraft m_91087_() {
        return getInstance();
    }

    public net.minecraft.server.packs.repository.PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    /** SRG name of getResourcePackRepository. */
    public net.minecraft.server.packs.repository.PackRepository m_91099_() {
        return resourcePackRepository;
    }

    public net.minecraft.server.packs.resources.ReloadableResourceManager getResourceManager() {
        return resourceManager;
    }

    /** A resource reload: the repository asks its sources again, then the selected packs load. */
    public void reloadResourcePacks() {
        resourcePackRepository.reload();
        resourceManager.createReload(resourcePackRepository.openAllSelected());
    }
}
