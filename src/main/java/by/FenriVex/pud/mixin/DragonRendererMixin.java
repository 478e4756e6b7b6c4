/*
 * Adds pitch and roll to a dragon's render pose after the dragon renderer sets it up, but only for
 * a plutonium dragon seen in third person while airborne. Five early checks leave the pose
 * unchanged: first-person camera, a player who is not a plutonium dragon, standing on the ground,
 * flying backwards, or a turn that is mainly horizontal. After that, two client config flags, each
 * gated by the master effects switch, decide whether pitch, bank roll and barrel roll are applied.
 * The pose stack is shared with the renderer, so these rotations stack on top of whatever it has
 * already applied.
 */
package by.FenriVex.pud.mixin;

import by.FenriVex.pud.client.FlightCameraHandler;
import by.FenriVex.pud.client.FlightTrailHandler;
import by.FenriVex.pud.config.ModConfigClient;
import by.dragonsurvivalteam.dragonsurvival.client.render.entity.dragon.DragonRenderer;
import by.dragonsurvivalteam.dragonsurvival.common.entity.DragonEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DragonRenderer.class)
public class DragonRendererMixin {

	/**
	 * Runs at the tail of setupRender, so the rotations below are composed after the renderer's
	 * own transforms.
	 */
	@Inject(method = "setupRender", at = @At("TAIL"), remap = false)
	private void puDragon$applyPitchAndRollForPlutoniumDragon(DragonEntity dragon, Player player, PoseStack pose,
			float partialTick, CallbackInfo ci) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.options.getCameraType() == CameraType.FIRST_PERSON) return;

		if (!FlightTrailHandler.isPlutoniumDragonClient(player)) return;

		if (player.onGround()) return;

		if (FlightCameraHandler.isPlayerFlyingBackwards(player)) return;

		if (FlightCameraHandler.isHorizontalTurningDominantPublic(player)) return;

		boolean flightCameraEnabled = ModConfigClient.effectsMasterEnabled
				&& ModConfigClient.effectFlightCamera;
		boolean aimControlEnabled = ModConfigClient.effectsMasterEnabled
				&& ModConfigClient.effectFlightAimControl;

		if (aimControlEnabled) {
			// The player's X rotation is negated, so xRot -20 gives pitch 20, which becomes a
			// 20-degree rotation about the negative X axis.
			float pitch = -player.getXRot();
			// Pitches under 3 degrees are skipped, so near-level flight gets no tilt.
			if (Math.abs(pitch) >= 3f) {
				pose.mulPose(Axis.XN.rotationDegrees(pitch));
			}
		}

		if (flightCameraEnabled) {
			// Bank roll is damped to 60% and ignored below 0.5 degrees: a bank of 30 gives an
			// 18-degree roll about Z.
			float bankRoll = FlightCameraHandler.getCurrentBankRoll();
			if (Math.abs(bankRoll) >= 0.5f) {
				pose.mulPose(Axis.ZP.rotationDegrees(bankRoll * 0.6f));
			}

			// Barrel roll is applied at full angle once it exceeds 1 degree, after the bank roll
			// and in the already-pitched frame.
			float barrelRoll = FlightCameraHandler.getBarrelRollAngle();
			if (Math.abs(barrelRoll) > 1f) {
				pose.mulPose(Axis.ZP.rotationDegrees(barrelRoll));
			}
		}
	}
}
