// Stand-in for the game's item model transforms (intermediary name; not the real game): only handed on by model wrappers.
package net.minecraft;

public class class_809 {
}
