// Stand-in for the game's item (intermediary name; not the real game). Called members only.
package net.minecraft;

public class class_1792 {
}
