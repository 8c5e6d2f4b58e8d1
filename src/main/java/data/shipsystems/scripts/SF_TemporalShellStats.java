/*
 * Speeds up the ship's own time flow by up to three times while the system runs. For the player's
 * ship, it also slows the engine's global time by the inverse, so the player still sees normal
 * speed while everything else slows. During charge-up (IN) and wind-down (OUT) it adds mobility
 * bonuses, a brief forward push and a fan of three afterimages on a short timer; while ACTIVE it
 * drops the acceleration mods and leaves trailing afterimages on a slower timer. Each frame ends
 * by setting the jitter glow and engine colour from the level worked out above, and unapply
 * removes every stat mod the script sets.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.util.I18nUtil;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.MagicAnim;

public class SF_TemporalShellStats extends BaseShipSystemScript {

	public static final float MAX_TIME_MULT = 3f;
	public static final float MAX_RANGE_BONUS = 10f;

	public static final Color JITTER_COLOR = new Color(90,165,255,55);
	public static final Color JITTER_UNDER_COLOR = new Color(90,165,255,155);


	/**
	 * Timer for the ACTIVE-phase trailing afterimages, firing every 0.25 to 0.3 seconds.
	 */
	private final IntervalUtil interval=new IntervalUtil(0.25f,0.3f);
	/**
	 * Timer for the fanned afterimages; the IN and OUT phases share it, so its progress carries
	 * over from one phase to the other.
	 */
	private final IntervalUtil interval1=new IntervalUtil(0.02f,0.05f);

	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
		CombatEngineAPI engine = Global.getCombatEngine();
		if (engine.isPaused()) {
			return;
		}

		if (!(stats.getEntity() instanceof ShipAPI)) {
			return;
		}
		ShipAPI ship = (ShipAPI)stats.getEntity();
		if (!ship.isAlive()) return;

		float jitterLevel = effectLevel;
		float jitterRangeBonus = 0;
		// Jitter spread grows with hull size but is capped: radius 60 gives round(5) = 5, and
		// radius 200 gives round(16.7) = 17, capped to 10.
		float maxRangeBonus = Math.min(Math.round(ship.getCollisionRadius()/12.0F), MAX_RANGE_BONUS);
		float amount = engine.getElapsedInLastFrame();

		// The curve is quadratic, so the speed-up builds late: effectLevel 0.5 gives 1 + 2 × 0.25
		// = 1.5, and 1.0 gives 3.
		float shipTimeMult = 1f + (MAX_TIME_MULT - 1f) * effectLevel * effectLevel;

		// Later modifyPercent calls with the same id replace this value, such as the flat 100
		// during IN above 0.3.
		stats.getAcceleration().modifyPercent(id, 200f * effectLevel);
		stats.getTimeMult().modifyMult(id, shipTimeMult);

		// Only the player's ship slows global time; for any other ship the id is cleared, so an
		// AI-piloted ship never slows the whole battle.
		if (ship == engine.getPlayerShip()) {
			Global.getCombatEngine().getTimeMult().modifyMult(id, 1f / shipTimeMult);
		} else {
			Global.getCombatEngine().getTimeMult().unmodify(id);
		}

		if (effectLevel<1f && state == State.IN) {

			// Applied on every frame while the level lies in this band, pushing the ship along its
			// current direction of travel.
			if (0.2f<effectLevel && effectLevel<0.3f){
				CombatUtils.applyForce(ship, VectorUtils.getFacing(ship.getVelocity()), 150f);
			}
			if (effectLevel>0.3f){
				stats.getAcceleration().modifyPercent(id, 100f);
				stats.getDeceleration().modifyPercent(id, 100f);
				stats.getMaxSpeed().modifyPercent(id, 50f);
			}

			interval1.advance(amount);
			if (interval1.intervalElapsed()) {
				//　开始的时候，光会从大到小运动
				jitterLevel=effectLevel / (1f / ship.getSystem().getChargeUpDur());
				if (jitterLevel > 1f) {
					jitterLevel = 1f;
				}
				jitterRangeBonus = jitterLevel * maxRangeBonus;

				// The fan radius is a quarter of the collision radius, scaled by the animation
				// curve clamped into 0..1.
				float maxAfterimageRange=ship.getCollisionRadius()/4f*Math.max(0f,Math.min(MagicAnim.smoothReturnNormalizeRange(effectLevel,0f,0.5f),1f));
				// Spread is two thirds of the turn from travel heading to facing, plus 30 degrees:
				// when the ship faces where it moves, the images sit at −30, 0 and +30 degrees
				// around the point behind it.
				float angle = 2f * MathUtils.getShortestRotation(VectorUtils.getFacing(ship.getVelocity()), ship.getFacing()) / 3f + 30f;
				Vector2f tl;
				
				// i runs −1, 0, 1, giving three images.
				for (byte i=-1;i<2;i++){
					tl=MathUtils.getPointOnCircumference(null, maxAfterimageRange,VectorUtils.getFacing(ship.getVelocity())+180f+i*angle);
					ship.addAfterimage(JITTER_UNDER_COLOR, tl.x, tl.y, -ship.getVelocity().x, -ship.getVelocity().y, 1f, 0f, 0f, 0.1f, true, false, false);
				}

			}
		}

		if (state == State.ACTIVE) {
			stats.getAcceleration().unmodify(id);
			stats.getDeceleration().unmodify(id);

			jitterLevel = 1f;
			jitterRangeBonus = maxRangeBonus;

			//需要有一个不断往后闪现的效果，类似轰炸机推进器的和AFI的效果
			interval.advance(amount);
			if (interval.intervalElapsed()) {
				// Three copies drift backward at 25, 45 and 55 percent of ship speed, so they
				// spread into a trail.
				ship.addAfterimage(JITTER_UNDER_COLOR, 0f, 0f, -ship.getVelocity().x * 0.25f, -ship.getVelocity().y * 0.25f, 1f, 0f, 0.2f, 0.1f, true, false, false);
				ship.addAfterimage(JITTER_UNDER_COLOR, 0f, 0f, -ship.getVelocity().x * 0.45f, -ship.getVelocity().y * 0.45f, 1f, 0f, 0.2f, 0.1f, true, false, false);
				ship.addAfterimage(JITTER_UNDER_COLOR, 0f, 0f, -ship.getVelocity().x * 0.55f, -ship.getVelocity().y * 0.55f, 1f, 0f, 0.2f, 0.1f, true, false, false);
			}


		}

		if (effectLevel<1f && state == State.OUT) {

			if (0.7f<effectLevel && effectLevel<0.8f){
				CombatUtils.applyForce(ship, VectorUtils.getFacing(ship.getVelocity()), 150f);
			}
			// Acceleration and deceleration bonuses shrink with the level; the 50 percent max
			// speed bonus from IN stays until unapply.
			if (effectLevel<0.7f){
				stats.getAcceleration().modifyPercent(id, 100f*effectLevel);
				stats.getDeceleration().modifyPercent(id, 100f*effectLevel);
			}

			interval1.advance(amount);
			if (interval1.intervalElapsed()) {
				jitterLevel=effectLevel;
				if (jitterLevel < 0f) {
					jitterLevel = 0f;
				}
				jitterRangeBonus = jitterLevel * maxRangeBonus;

				// Uses 1 − effectLevel, so the fan mirrors the IN phase as the level falls.
				float maxAfterimageRange=ship.getCollisionRadius()/4f*Math.max(0f,Math.min(MagicAnim.smoothReturnNormalizeRange(1f-effectLevel,0f,0.5f),1f));
				float angle = 2f * MathUtils.getShortestRotation(VectorUtils.getFacing(ship.getVelocity()), ship.getFacing()) / 3f + 30f;
				Vector2f tl;
				
				for (byte i=-1;i<2;i++){
					tl=MathUtils.getPointOnCircumference(null, maxAfterimageRange,VectorUtils.getFacing(ship.getVelocity())+180f+i*angle);
					ship.addAfterimage(JITTER_UNDER_COLOR, tl.x, tl.y, -ship.getVelocity().x, -ship.getVelocity().y, 1f, 0f, 0f, 0.1f, true, false, false);
				}

			}
		}

		// The square root brightens low levels: 0.25 becomes 0.5.
		jitterLevel=(float) Math.sqrt(jitterLevel);

		ship.setJitter(this, JITTER_COLOR, jitterLevel, 5, 1f, jitterRangeBonus);
		ship.setJitterUnder(this, JITTER_UNDER_COLOR, jitterLevel, 10, 1f, jitterRangeBonus);
		ship.getEngineController().fadeToOtherColor(this, JITTER_COLOR, new Color(0, 0, 0, 0),effectLevel, 0.5f);
		ship.getEngineController().extendFlame(this, -0.25f, -0.25f, -0.25f);
	}

	/**
	 * The global time mod is cleared whatever ship ran the system, so a player ship switch cannot
	 * leave time slowed.
	 */
	public void unapply(MutableShipStatsAPI stats, String id) {
		Global.getCombatEngine().getTimeMult().unmodify(id);
		stats.getTimeMult().unmodify(id);

		stats.getAcceleration().unmodify(id);
		stats.getDeceleration().unmodify(id);
		stats.getMaxSpeed().unmodify(id);
	}

	@Override
	public StatusData getStatusData(int index, State state, float effectLevel) {

		if (index == 0) {
			return new StatusData(i18n.get("temporalWingsData0"), false);
		}
		return null;
	}

	private static final I18nUtil.I18nSection i18n = new I18nUtil.I18nSection("shipSystem", "", false);
}
