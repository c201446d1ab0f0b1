/*
 * Produces overlay BakedQuads for a source quad and an overlay TextureAtlasSprite, each lifted a
 * tiny distance off the original surface. createOverlayQuad offsets all four positions by 1/1024
 * times the Direction's step on each axis. It converts every packed UV to a 0–1 location inside
 * the source sprite and re-expresses that location in the overlay sprite's atlas coordinates. The
 * quad is then rebuilt with the overlay's light level clamped to 0–15. The smaller static helpers
 * do coordinate mapping, float-bit offsets, light packing and quad field access.
 */
package io.github.dalvalix.geo_mod.client.render;

import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.joml.Vector3f;
import org.joml.Vector3fc;

final class GeoOverlayQuadFactory_neoforge {
	private static final float OVERLAY_OFFSET = 1f / 1024f;

	private GeoOverlayQuadFactory_neoforge() {}

	static BakedQuad createOverlayQuad(BakedQuad original, GeoNativeRenderer_neoforge.ResolvedOverlay_neoforge overlay) {
		Direction direction = quadDirection(original);
		TextureAtlasSprite sourceSprite = quadSprite(original);
		TextureAtlasSprite overlaySprite = overlay.sprite();

		// Push each vertex slightly along the face normal and remap its UV onto the overlay sprite.
		Vector3fc[] offsetPositions = new Vector3fc[4];
		long[] overlayUvs = new long[4];
		// For Direction.EAST (steps 1, 0, 0), x grows by 0.0009765625 and y and z are kept. A
		// source V range of 0.5 to 0.75 maps a vertex V of 0.625 to localV 0.5.
		for (int vertexIndex = 0; vertexIndex < 4; vertexIndex++) {
			Vector3fc position = original.position(vertexIndex);
			offsetPositions[vertexIndex] = new Vector3f(
				position.x() + (direction.getStepX() * OVERLAY_OFFSET),
				position.y() + (direction.getStepY() * OVERLAY_OFFSET),
				position.z() + (direction.getStepZ() * OVERLAY_OFFSET)
			);
			long packedUv = original.packedUV(vertexIndex);
			float localU = inverseSpriteCoordinate(UVPair.unpackU(packedUv), sourceSprite.getU0(), sourceSprite.getU1());
			float localV = inverseSpriteCoordinate(UVPair.unpackV(packedUv), sourceSprite.getV0(), sourceSprite.getV1());
			overlayUvs[vertexIndex] = UVPair.pack(
				overlaySprite.getU(localU),
				overlaySprite.getV(localV)
			);
		}

		BakedQuad overlayQuad = new BakedQuad(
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
		// The quad is built with 0 in its last argument, then copied field by field with the
		// clamped overlay level put in its place.
		return applyConfiguredEmissiveLight(overlayQuad, overlay.lightLevel());
	}

	private static BakedQuad applyConfiguredEmissiveLight(BakedQuad quad, int lightLevel) {
		// Clamping keeps the stored level within 0–15: 16 becomes 15 and -5 becomes 0.
		int clampedLight = Math.max(0, Math.min(15, lightLevel));
		return new BakedQuad(
			quad.position0(),
			quad.position1(),
			quad.position2(),
			quad.position3(),
			quad.packedUV0(),
			quad.packedUV1(),
			quad.packedUV2(),
			quad.packedUV3(),
			quadTintIndex(quad),
			quadDirection(quad),
			quadSprite(quad),
			quadShade(quad),
			clampedLight
		);
	}

	/**
	 * A U inside the sprite's bounds, within a small tolerance, becomes a 0–1 fraction. Other
	 * values go to unpackLocalCoordinate.
	 */
	private static float toLocalU(TextureAtlasSprite sprite, float u) {
		if (isInsideSprite(u, sprite.getU0(), sprite.getU1())) {
			return inverseSpriteCoordinate(u, sprite.getU0(), sprite.getU1());
		}
		return unpackLocalCoordinate(u);
	}

	private static float toLocalV(TextureAtlasSprite sprite, float v) {
		if (isInsideSprite(v, sprite.getV0(), sprite.getV1())) {
			return inverseSpriteCoordinate(v, sprite.getV0(), sprite.getV1());
		}
		return unpackLocalCoordinate(v);
	}

	private static boolean isInsideSprite(float value, float start, float end) {
		// Ordering the bounds with min and max lets the check accept either orientation of the
		// sprite range.
		float min = Math.min(start, end);
		float max = Math.max(start, end);
		float epsilon = 1.5258789E-5f;
		return value >= min - epsilon && value <= max + epsilon;
	}

	private static float inverseSpriteCoordinate(float value, float start, float end) {
		float delta = end - start;
		// A near-zero range returns 0 rather than dividing by almost nothing. Other results are
		// clamped to 0–1, including for reversed bounds.
		if (Math.abs(delta) < 1.0E-7f) {
			return 0.0f;
		}
		return Math.max(0.0f, Math.min(1.0f, (value - start) / delta));
	}

	private static float unpackLocalCoordinate(float value) {
		// A value in 0–1 is returned as is. Others are divided by 16, so 12 yields 0.75 and -8
		// yields -0.5.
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
		// The raw bits are reinterpreted as a float, shifted by directionStep × 1/1024, and turned
		// back into bits. Step 2 on 0.0f gives 0.001953125f.
		float value = Float.intBitsToFloat(bits);
		return Float.floatToRawIntBits(value + (directionStep * OVERLAY_OFFSET));
	}

	static int packLight(int lightLevel) {
		int clampedLight = Math.max(0, Math.min(15, lightLevel));
		// The clamped level is written into bits 4–7 and again into bits 20–23. Level 10 gives 160
		// | 10485760 = 10485920.
		return (clampedLight << 4) | (clampedLight << 20);
	}

	private static int quadTintIndex(BakedQuad quad) {
		return quad.tintIndex();
	}

	private static Direction quadDirection(BakedQuad quad) {
		return quad.direction();
	}

	static TextureAtlasSprite quadSprite(BakedQuad quad) {
		return quad.sprite();
	}

	private static boolean quadShade(BakedQuad quad) {
		return quad.shade();
	}

}
