// Stand-in for the game's mouse button event record (not the real game; newer releases hand
// clicks to screens as one object). Called members only.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
