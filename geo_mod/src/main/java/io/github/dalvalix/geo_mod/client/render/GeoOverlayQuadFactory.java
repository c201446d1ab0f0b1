/*
 * Builds, from an existing quad, a copy that sits just in front of it and samples an overlay
 * sprite. createOverlayQuad moves every corner 1/1024 along the quad's direction steps. It turns
 * each corner's packed UV into a 0–1 position within the source sprite and re-projects that
 * position into the overlay sprite. It then rebuilds the result with the overlay's light level
 * clamped to 0–15. The other helpers handle coordinate conversion, float-bit offsets, light
 * packing and reading components.
 */
package io.github.dalvalix.geo_mod.client.render;

import net.minecraft.class_1058;
import net.minecraft.class_2350;
import net.minecraft.class_5611;
import net.minecraft.class_777;

import org.joml.Vector3f;
import org.joml.Vector3fc;

final class GeoOverlayQuadFactory {
	private static final float OVERLAY_OFFSET = 1f / 1024f;

	private GeoOverlayQuadFactory() {}

	static class_777 createOverlayQuad(class_777 original, GeoNativeRenderer.ResolvedOverlay overlay) {
		class_2350 direction = quadDirection(original);
		class_1058 sourceSprite = quadSprite(original);
		class_1058 overlaySprite = overlay.sprite();

		// Push each vertex slightly along the face normal and remap its UV onto the overlay sprite.
		Vector3fc[] offsetPositions = new Vector3fc[4];
		long[] overlayUvs = new long[4];
		// For direction steps of (0, 1, 0), a corner at y = 1.0 moves to 1.0009765625 while x and
		// z stay unchanged. With source bounds 0.25 and 0.5, a U of 0.375 becomes local 0.5, the
		// middle of the overlay sprite.
		for (int vertexIndex = 0; vertexIndex < 4; vertexIndex++) {
			Vector3fc position = original.method_76648(vertexIndex);
			offsetPositions[vertexIndex] = new Vector3f(
				position.x() + (direction.method_10148() * OVERLAY_OFFSET),
				position.y() + (direction.method_10164() * OVERLAY_OFFSET),
				position.z() + (direction.method_10165() * OVERLAY_OFFSET)
			);
			long packedUv = original.method_76649(vertexIndex);
			float localU = inverseSpriteCoordinate(class_5611.method_76641(packedUv), sourceSprite.method_4594(), sourceSprite.method_4577());
			float localV = inverseSpriteCoordinate(class_5611.method_76642(packedUv), sourceSprite.method_4593(), sourceSprite.method_4575());
			overlayUvs[vertexIndex] = class_5611.method_76640(
				overlaySprite.method_4580(localU),
				overlaySprite.method_4570(localV)
			);
		}

		class_777 overlayQuad = new class_777(
			offsetPositions[0],
			offsetPositions[1],
			offsetPositions[2],
			offsetPositions[3],
			overlayUvs[0],
			overlayUvs[1],
			overlayUvs[2],
			overlayUvs[3],
			quadTintIndex(original),
			direction,
			overlaySprite,
			false,
			0
		);
		// The quad is built with 0 as its last argument, then rebuilt with every other component
		// copied and the clamped level in that place.
		return applyConfiguredEmissiveLight(overlayQuad, overlay.lightLevel());
	}

	private static class_777 applyConfiguredEmissiveLight(class_777 quad, int lightLevel) {
		// A level of 20 becomes 15 and -3 becomes 0.
		int clampedLight = Math.max(0, Math.min(15, lightLevel));
		return new class_777(
			quad.comp_5238(),
			quad.comp_5239(),
			quad.comp_5240(),
			quad.comp_5241(),
			quad.comp_5242(),
			quad.comp_5243(),
			quad.comp_5244(),
			quad.comp_5245(),
			quadTintIndex(quad),
			quadDirection(quad),
			quadSprite(quad),
			quadShade(quad),
			clampedLight
		);
	}

	/**
	 * Values within the sprite's bounds (plus a small tolerance) become a 0–1 fraction of it.
	 * Anything else is handed to unpackLocalCoordinate.
	 */
	private static float toLocalU(class_1058 sprite, float u) {
		if (isInsideSprite(u, sprite.method_4594(), sprite.method_4577())) {
			return inverseSpriteCoordinate(u, sprite.method_4594(), sprite.method_4577());
		}
		return unpackLocalCoordinate(u);
	}

	private static float toLocalV(class_1058 sprite, float v) {
		if (isInsideSprite(v, sprite.method_4593(), sprite.method_4575())) {
			return inverseSpriteCoordinate(v, sprite.method_4593(), sprite.method_4575());
		}
		return unpackLocalCoordinate(v);
	}

	private static boolean isInsideSprite(float value, float start, float end) {
		// Taking min and max makes the test independent of which bound is larger.
		float min = Math.min(start, end);
		float max = Math.max(start, end);
		float epsilon = 1.5258789E-5f;
		return value >= min - epsilon && value <= max + epsilon;
	}

	private static float inverseSpriteCoordinate(float value, float start, float end) {
		float delta = end - start;
		// A near-zero range would divide by almost nothing, so it maps to 0. A reversed range
		// still gives the fraction measured from start, and the result is clamped to 0–1.
		if (Math.abs(delta) < 1.0E-7f) {
			return 0.0f;
		}
		return Math.max(0.0f, Math.min(1.0f, (value - start) / delta));
	}

	private static float unpackLocalCoordinate(float value) {
		// Values already in 0–1 pass through unchanged. Others are divided by 16, so 8 becomes 0.5
		// while 24 becomes 1.5, which is not clamped.
		if (value >= 0.0f && value <= 1.0f) {
			return value;
		}
		return value / 16.0f;
	}

	/**
	 * A direction step of 0 returns the exact input bits.
	 */
	private static int offsetPosition(int bits, int directionStep) {
		if (directionStep == 0) {
			return bits;
		}
		// The int is read as float bits, moved by one offset per step and written back. Step 1 on
		// 0.5f gives 0.5009765625f.
		float value = Float.intBitsToFloat(bits);
		return Float.floatToRawIntBits(value + (directionStep * OVERLAY_OFFSET));
	}

	static int packLight(int lightLevel) {
		int clampedLight = Math.max(0, Math.min(15, lightLevel));
		// The clamped level goes into bits 4–7 and 20–23. A level of 15 gives 240 | 15728640 =
		// 15728880.
		return (clampedLight << 4) | (clampedLight << 20);
	}

	private static int quadTintIndex(class_777 quad) {
		return quad.comp_3722();
	}

	private static class_2350 quadDirection(class_777 quad) {
		return quad.comp_3723();
	}

	static class_1058 quadSprite(class_777 quad) {
		return quad.comp_3724();
	}

	private static boolean quadShade(class_777 quad) {
		return quad.comp_3725();
	}
}
