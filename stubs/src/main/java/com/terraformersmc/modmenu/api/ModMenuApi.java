// Stand-in for Mod Menu's API entrypoint type (not the real mod): what a mod hands Mod Menu for its
// "Configure" button.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
