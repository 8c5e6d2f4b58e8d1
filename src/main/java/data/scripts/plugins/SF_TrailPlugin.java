/*
 * Drives homing trail heads that fly from a start point toward an end point, drawing a MagicLib
 * trail segment behind them each frame. A SystemTrail either uses fixed world points or, given a
 * linked entity, points anchored to that entity so the path moves with it. Callers build a trail,
 * optionally enable press-turn, bounds checking or a removal checker, and register it with
 * addSystemTrail. The plugin's advance then steps every registered trail and drops those marked
 * expired. The trail list lives in engine custom data and is reset by init for each combat.
 */
package data.scripts.plugins;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import data.scripts.util.SF_Misc;

import de.unkrig.commons.nullanalysis.Nullable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.entities.AnchoredEntity;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.plugins.MagicTrailPlugin;

public class SF_TrailPlugin extends BaseEveryFrameCombatPlugin
{
    private static final class LocalData
    {
        List<SystemTrail> systemTrailList = new ArrayList<>(8);
    }

    /**
     * Lets callers end a trail early; it is asked once per frame, after the head has moved.
     */
    public static interface SystemTrailChecker
    {
        boolean shouldRemove(SystemTrail trail);
    }

    public static class SystemTrail
    {
        /**
         * One id per trail, so every segment added over its life joins a single MagicLib trail.
         */
        float id = MagicTrailPlugin.getUniqueID();

        CombatEntityAPI linkedEntity;
        CombatEntityAPI anchorStartEntity;
        CombatEntityAPI anchorEndEntity;
        Vector2f startPoint;
        Vector2f endPoint;
        Color trailStartColor;
        Color curColor;
        Color trailEndColor;
        CombatEntityAPI trailEntity;
        SpriteAPI trailSprite;
        CombatEngineAPI engine;
        float aimingSpeed;
        float aimingTurnRate;
        float aimingCurAngle;
        float trailSpeed;
        float trailOpacity;
        float trailDuration;
        float trailStartSize;
        float trailEndSize;
        float lastFrameDistance;
        SystemTrailChecker checker;
        boolean checkBounds = false;
        /**
         * Expected flight time, distance divided by speed; once elapsed passes it the turn rate
         * gets a per-frame boost.
         */
        float supposeElapsed;
        boolean pressTurn = false;
        float pressTurnFactor = 1f;
        /**
         * Compounds across consecutive frames while the approach keeps slowing and resets to 1
         * otherwise.
         */
        float dynamicPressFactor = 1f;
        float lastDistanceDifference;

        float elapsed = 0f;
        boolean isExpired = false;

        public CombatEntityAPI getTrailEntity()
        {
            return trailEntity;
        }

        public Vector2f getStartPoint()
        {
            return startPoint;
        }

        public Vector2f getEndPoint()
        {
            return endPoint;
        }

        /**
         * In linked mode the startPoint and endPoint fields stay null until the first advance
         * copies them from the anchors. supposeElapsed is distance over speed, so 300 units at 600
         * per second gives 0.5 seconds.
         */
        public SystemTrail(@Nullable CombatEntityAPI linkedEntity, Vector2f startPoint, Vector2f endPoint,
                           float speed,
                           float turnRate, float curAngle,
                           SpriteAPI trailSprite, float trailSpeed, float trailOpacity, float trailDuration,
                           float trailStartSize, float trailEndSize,
                           Color trailStartColor, Color trailEndColor
        )
        {

            this.trailEntity = new SimpleEntity(startPoint);
            this.linkedEntity = linkedEntity;

            if (linkedEntity != null)
            {
                this.anchorStartEntity = new AnchoredEntity(linkedEntity, startPoint);
                this.anchorEndEntity = new AnchoredEntity(linkedEntity, endPoint);
                this.supposeElapsed = MathUtils.getDistance(anchorStartEntity, anchorEndEntity) / speed;
            } else
            {
                this.startPoint = startPoint;
                this.endPoint = endPoint;
                this.supposeElapsed = MathUtils.getDistance(startPoint, endPoint) / speed;
            }

            this.aimingSpeed = speed;
            this.aimingTurnRate = turnRate;
            this.aimingCurAngle = curAngle;

            this.trailSprite = trailSprite;
            this.trailSpeed = trailSpeed;
            this.trailOpacity = trailOpacity;
            this.trailDuration = trailDuration;
            this.trailStartSize = trailStartSize;
            this.trailEndSize = trailEndSize;
            this.trailEntity.setFacing(curAngle);
            this.trailStartColor = trailStartColor;
            this.trailEndColor = trailEndColor;
            engine = Global.getCombatEngine();

            lastFrameDistance = MathUtils.getDistance(startPoint, endPoint);
        }

        public void advance(float amount)
        {
            // Refreshed before the expiry check, so the getters report anchor locations even after
            // the trail has expired.
            if (linkedEntity != null)
            {
                startPoint = anchorStartEntity.getLocation();
                endPoint = anchorEndEntity.getLocation();
            }
            if (isExpired)
            {
                return;
            }

            // After remove the engine field is null, but the isExpired return above keeps
            // execution from reaching this use.
            if (linkedEntity != null && !engine.isEntityInPlay(linkedEntity))
            {
                remove();
                return;
            }

            // This is a local copy, so the boosts below affect only the current frame. Only
            // dynamicPressFactor carries an increase over to later frames.
            float aimingTurnRate = this.aimingTurnRate;

            elapsed += amount;
            if (elapsed > supposeElapsed)
            {
                // At 60 frames per second amount is about 0.0167, raising the rate by about 1.7%
                // for this frame.
                aimingTurnRate *= 1 + amount;
            }

            float targetAngle;
            if (linkedEntity == null)
                targetAngle = VectorUtils.getAngle(trailEntity.getLocation(), endPoint);
            else
            {
                targetAngle = VectorUtils.getAngle(trailEntity.getLocation(), anchorEndEntity.getLocation());
            }


            // When the distance closed this frame is less than last frame's, the factor grows.
            // With a factor of 1.5, two such frames in a row scale the rate by 1.5 and then 2.25.
            if (pressTurn)
            {
                float curDistance = MathUtils.getDistance(trailEntity.getLocation(), endPoint);
                float diff = lastFrameDistance - curDistance;
                if (diff < lastDistanceDifference)
                {
                    dynamicPressFactor *= pressTurnFactor;
                    aimingTurnRate *= dynamicPressFactor;
                } else
                {
                    dynamicPressFactor = 1f;
                }
                lastFrameDistance = curDistance;
                lastDistanceDifference = diff;
            }

            // The turn is clamped to rate times frame time, so a 30 degree gap with rate 90 and
            // amount 0.1 turns only 9 degrees.
            float turn = MathUtils.getShortestRotation(aimingCurAngle, targetAngle);

            if (turn > 0)
            {
                turn = Math.min(turn, aimingTurnRate * amount);
            } else
            {
                turn = Math.max(turn, -aimingTurnRate * amount);
            }
            aimingCurAngle += turn;
            trailEntity.setFacing(aimingCurAngle);

            float forward = aimingSpeed * amount;

            // Linked trails still flying after twice the trail duration get a longer step as time
            // passes; at 3 seconds elapsed the step is tripled.
            if (linkedEntity != null && elapsed > trailDuration * 2)
            {
                forward *= Math.max(1, elapsed);
            }
            Vector2f position = MathUtils.getPointOnCircumference(trailEntity.getLocation(), forward, aimingCurAngle);
            trailEntity.getLocation().set(position);

            float colorLevel;
            float distanceToTargetLocation;
            if (linkedEntity == null)
            {
                // Runs from 0 at the start point up to 1 at the end point.
                colorLevel = MathUtils.clamp(1 - MathUtils.getDistance(trailEntity, endPoint)
                        / MathUtils.getDistance(startPoint, endPoint), 0, 1);

                distanceToTargetLocation = MathUtils.getDistance(position, endPoint);
            } else
            {
                // Carries the head along with the linked entity's motion. The position vector
                // keeps its value from before this shift, and that value is what the segment and
                // the distance check use.
                Vector2f.add(trailEntity.getLocation(),
                        (Vector2f) new Vector2f(linkedEntity.getVelocity()).scale(amount),
                        trailEntity.getLocation());
                // In linked mode the ratio runs the other way: 1 at the start anchor, falling to 0
                // at the end anchor.
                colorLevel = MathUtils.clamp(MathUtils.getDistance(trailEntity, anchorEndEntity)
                        / MathUtils.getDistance(anchorStartEntity, anchorEndEntity), 0, 1);

                distanceToTargetLocation = MathUtils.getDistance(position, anchorEndEntity.getLocation());
            }

            // Segment color is a fresh random blend each frame; colorLevel only feeds sizeLevel.
            curColor = SF_Misc.colorBlend(trailStartColor, trailEndColor,
                    MathUtils.getRandomNumberInRange(0f, 1f));

            // Maps colorLevel from 0..1 to 1..0.5, so 0.4 gives 0.8; this scales segment sizes and
            // segment lifetime.
            float sizeLevel = 1 - colorLevel * 0.5f;

            MagicTrailPlugin.addTrailMemberSimple(trailEntity, id, trailSprite,
                    position,
                    trailSpeed, aimingCurAngle,
                    trailStartSize * sizeLevel, trailEndSize * sizeLevel,
                    curColor,
                    trailOpacity, 0, 0,
                    trailDuration * sizeLevel, true);


            // The trail ends when the checker asks for it, or when the head is within two steps of
            // the target. With bounds checking on and a ship as the linked entity, it also ends
            // once the head leaves the ship's bounds.
            if ((checker != null && checker.shouldRemove(this)
                    || distanceToTargetLocation <= forward * 2)
                    || (checkBounds && linkedEntity instanceof ShipAPI && !CollisionUtils.isPointWithinBounds(position, linkedEntity)))
            {
                remove();
            }
        }

        /**
         * Marks the trail expired and takes its helper entities out of the engine. The engine
         * field is cleared, so every later advance has to stop at the isExpired check.
         */
        private void remove()
        {
            isExpired = true;
            if (linkedEntity != null)
            {
                engine.removeEntity(anchorStartEntity);
                engine.removeEntity(anchorEndEntity);
            }
            engine.removeEntity(trailEntity);
            engine = null;

        }

        /**
         * Turns on the compounding turn boost used while the approach slows; a factor above 1
         * makes it grow.
         */
        public void setPressTurn(float factor)
        {
            pressTurn = true;
            pressTurnFactor = factor;
        }

        /**
         * Returns the trail so it can be chained straight after the constructor.
         */
        public SystemTrail setCheckBounds()
        {
            this.checkBounds = true;
            return this;
        }

        public void setRemoveChecker(SystemTrailChecker checker)
        {
            this.checker = checker;
        }

        public boolean shouldBeRemoved()
        {
            return isExpired;
        }
    }

    private static final String DATA_KEY = "SF_TrailPlugin";

    public static void addSystemTrail(SystemTrail trail)
    {
        // Creates the store on demand, so trails can be added even when no list has been placed
        // yet.
        LocalData localData = (LocalData) Global.getCombatEngine().getCustomData().get(DATA_KEY);

        if (Global.getCombatEngine().getCustomData().get(DATA_KEY) == null)
        {
            localData = new LocalData();
            Global.getCombatEngine().getCustomData().put(DATA_KEY, localData);
        }

        List<SystemTrail> trails = localData.systemTrailList;
        trails.add(trail);
    }

    private CombatEngineAPI engine;

    @Override
    public void advance(float amount, List<InputEventAPI> events)
    {
        if (engine == null || engine.isPaused())
            return;
        LocalData localData = (LocalData) engine.getCustomData().get(DATA_KEY);

        List<SystemTrail> trails = localData.systemTrailList;

        Iterator<SystemTrail> trailIter = trails.iterator();
        while (trailIter.hasNext())
        {
            SystemTrail trail = trailIter.next();
            trail.advance(amount);
            if (trail.shouldBeRemoved())
            {
                // Expired trails have already taken their entities out of the engine in remove;
                // this only drops them from the list.
                trailIter.remove();
            }
        }
    }

    @Override
    public void init(CombatEngineAPI engine)
    {
        // Each new combat starts with an empty list, replacing any list already stored under the
        // key.
        engine.getCustomData().put(DATA_KEY, new LocalData());
        this.engine = engine;
    }
}
