/*
 * Keeps fixed-capacity slot arrays of sprites, particle emitters and animated text blocks, and
 * renders all of them once per frame in drawAll. A null entry marks a free slot, and the add
 * methods fill the first free one they find. drawAll holds the manager's lock and makes three
 * passes in order: plain sprites, then emitters with their particles, then text blocks. While
 * passing, it also frees any slot whose object is flagged as removed, done or disabled. The scan
 * cursors are instance fields, not locals, so every method that scans reuses them.
 */
package com.velritix.basiccore.engine;

import javax.microedition.khronos.opengles.GL10;

// COLLECTION OF SPRITE OBJECTS

public final class SpriteManager {
    /**
     * Capacity is 500. addSprite fills slots from index 0 upward and addSpriteAtEnd fills them
     * from 499 downward, so the two kinds of addition grow toward each other, and drawAll draws in
     * index order.
     */
    Sprite2[] sprites = new Sprite2[500];
    /**
     * Ten emitter slots; drawAll nulls a slot once its emitter reports done.
     */
    Emitter[] emitters = new Emitter[10];
    /**
     * A hundred text-block slots; drawAll nulls a slot once its block is disabled.
     */
    TextBlock[] movers = new TextBlock[100];
    int spriteCount;
    int emitterCount;
    int updateIndex;
    private int searchIndex;
    private int renderIndex;

   
    /**
     * Linear scan for the first null slot, returning its index; for example, with slots 0 and 1
     * taken the sprite lands in slot 2 and 2 is returned.
     */
    public final int addSprite(Sprite2 sprite) {
        searchIndex = 0;
        while (searchIndex < 500) {
            if (sprites[searchIndex] == null) {
                // The removed flag is cleared before storing, otherwise the next drawAll would
                // kill the sprite and free the slot instead of drawing it.
                sprite.removed   = false;
                sprites[searchIndex] = sprite;
                return searchIndex;
            }
            searchIndex++;
        }
        StringBuilder sb = new StringBuilder("TOO MANY SPRITES - 500 - ");
        sb.append(sprite.type);
        // When all 500 slots are taken nothing is stored and -1 is returned, so callers must check
        // the index before using it.
        EngineLog.flush();
        return -1;
    }

    /**
     * Must run on the thread that owns the GL context, since it issues GL calls directly;
     * deltaTime drives particle spawning and every text animation step.
     */
    public final void drawAll(GL10 gl, float deltaTime) {
        synchronized (this) {
            
            try {
                renderIndex = 0;
                while (renderIndex < 500) {
                    if (sprites[renderIndex] != null) {
                        // A sprite flagged removed is killed and its slot freed here, so the
                        // removal takes effect on the next draw pass rather than when the flag is
                        // set.
                        if (sprites[renderIndex].removed) {
                            sprites[renderIndex].kill();
                            sprites[renderIndex] = null;
                        } else {
                            sprites[renderIndex].draw(gl);
                        }
                    }
                    renderIndex++;
                }
            } catch (Exception ignored) {}

            // Each pass has its own try block, so an exception stops only the rest of that pass;
            // the passes after it still run this frame.
            try {
                renderIndex = 0;
                while (renderIndex < 10) {
                    if (emitters[renderIndex] == null) {
                        renderIndex++;
                        continue;
                    }
                    // A done emitter is dropped without drawing, so particles it still holds
                    // vanish at once.
                    if (emitters[renderIndex].done) {
                        emitters[renderIndex] = null;
                        renderIndex++;
                        continue;
                    }
                    Emitter em = emitters[renderIndex];
                    // Only active emitters spawn, but inactive ones still update and draw the
                    // particles they already hold.
                    if (em.active) {
                        // Number of particles due from the time gathered since the last spawn.
                        // For example, a delta of 50 and an interval of 20 gives 2, and the
                        // remaining 10 is carried over to the next frame.
                        em.spawnElapsed += deltaTime;
                        em.spawnCount = (int) (em.spawnElapsed / em.currentInterval);
                        if (em.spawnCount > 0) {
                            em.spawnElapsed -= em.spawnCount * em.currentInterval;
                            // A new interval is drawn uniformly between the minimum and maximum
                            // only after a spawn, and the leftover time counts toward it; for
                            // example, min 10 and max 30 with a random 0.5 give 20.
                            em.currentInterval = em.minInterval + (float) (Math.random() * (double) (em.maxInterval - em.minInterval));
                            em.spawnIndex = 0;
                            while (em.spawnIndex < em.spawnCount) {
                                // Each particle starts at a random point in the spread rectangle,
                                // with x in [originX, originX + spreadWidth) and y likewise.
                                Particle particle = new Particle(em, em.originX + (float) Math.random() * em.spreadWidth(),
                                        em.originY + (float) Math.random() * em.spreadHeight());
                                // Reset to -1 so a full array can be told apart from a found slot
                                // after the scan.
                                em.freeSlot = -1;

                                for (int slot = 0; slot < Emitter.maxParticles; slot++) {
                                    if (em.particles[slot] == null) {
                                        em.freeSlot = slot;
                                        break;
                                    }
                                }

                                // With all particle slots in use, the new particle is discarded,
                                // but the loop still goes on through the rest of spawnCount.
                                if (em.freeSlot == -1) {
                                    EngineLog.flush();
                                } else {
                                    em.particles[em.freeSlot] = particle;
                                    em.paramIndex = 0;
                                    while (em.paramIndex < em.modifiers.length) {
                                        em.paramIndex++;
                                    }
                                }
                                em.spawnIndex++;
                            }
                        }
                    }

                    // The emitter's own blend function applies only while its particles are drawn,
                    // and is switched back after the loop.
                    if (em.blend != null) {
                        gl.glBlendFunc(em.blend.src, em.blend.dst);
                    }
                    // Texture coordinates come from the emitter, while the vertex array is shared
                    // by every emitter and stretched per particle by glScalef below.
                    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, em.texCoords.data);
                    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GpuLimits.vertices);
                    // The texture is bound once per emitter, so all of its particles draw with it.
                    em.texture.upload(gl);

                    for (em.spawnIndex = 0; em.spawnIndex < Emitter.maxParticles; em.spawnIndex++) {
                        if (em.particles[em.spawnIndex] != null) {
                            Particle particle = em.particles[em.spawnIndex];
                            // An expireTime of 0 means the particle never expires; otherwise it
                            // dies once the last tick reaches it, so expireTime 1500 at tick 1500
                            // is dead.
                            if (particle.expireTime > 0L && particle.expireTime <= GameEngine.getLastTick()) {
                                particle.dead = true;
                            } else {
                                em.paramIndex = 0;
                                while (em.paramIndex < em.modifiers.length) {
                                    em.paramIndex++;
                                }
                            }

                            // Update runs before the dead check, so an expired particle still
                            // moves this frame, but its slot is then freed and it is not drawn.
                            em.particles[em.spawnIndex].update(deltaTime);
                            if (em.particles[em.spawnIndex].dead) {
                                em.particles[em.spawnIndex] = null;
                            } else if (!(em.particles[em.spawnIndex].posX + em.particles[em.spawnIndex].getWidth() < 0.0F
                                    || em.particles[em.spawnIndex].posX > GameEngine.getInstance().getViewWidth()
                                    || em.particles[em.spawnIndex].posY + em.particles[em.spawnIndex].getHeight() < 0.0F
                                    || em.particles[em.spawnIndex].posY > GameEngine.getInstance().getViewHeight())
                                    || GameEngine.getInstance().ready) {
                                // Off-screen particles are still drawn while the engine's ready flag is set.
                                gl.glLoadIdentity();
                                // Identity is loaded first so each particle's translate and scale
                                // start fresh instead of stacking on the previous particle's.
                                gl.glTranslatef(em.particles[em.spawnIndex].posX, em.particles[em.spawnIndex].posY, 0.0F);
                                gl.glScalef(em.particles[em.spawnIndex].getWidth(), em.particles[em.spawnIndex].getHeight(), 0.0F);
                                gl.glColor4f(em.particles[em.spawnIndex].red, em.particles[em.spawnIndex].green, em.particles[em.spawnIndex].blue,
                                        em.particles[em.spawnIndex].alpha);
                                // Four vertices as a triangle strip make one quad per particle.
                                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
                            }
                        }
                    }

                    // Restores SRC_ALPHA, ONE_MINUS_SRC_ALPHA blending, so whatever draws next
                    // does not inherit this emitter's blend function.
                    if (em.blend != null) {
                        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    }
                    renderIndex++;
                }
            } catch (Exception ignored) {}

            try {
                renderIndex = 0;
                while (renderIndex < 100) {
                    if (movers[renderIndex] == null) {
                        renderIndex++;
                        continue;
                    }
                    if (movers[renderIndex].disabled) {
                        movers[renderIndex] = null;
                        renderIndex++;
                        continue;
                    }

                    TextBlock block = movers[renderIndex];
                    // A block with no glyph array is neither animated nor drawn, but it keeps its
                    // slot.
                    if (block.glyphs != null) {                     
                        // The event codes passed to effects are 1 for a finished move, 2 for a
                        // finished scale, 3 for a finished colour fade, 4 for reaching a target
                        // scale, 5 for a completed pulse cycle, 6 for a pulse count running out,
                        // and 7 for a rotation reaching its target. No event is sent while effects
                        // is null.
                        if (block.hasMoveDuration() && block.moveFinished()) {
                            block.clearMove();
                            if (GameEngine.getInstance().effects != null) {
                                GameEngine.getInstance().effects.onEvent(block, block.typeface, 1);
                            }
                        }
                        if (block.hasScaleDuration() && block.scaleFinished()) {
                            block.clearScale();
                            if (GameEngine.getInstance().effects != null) {
                                GameEngine.getInstance().effects.onEvent(block, block.typeface, 2);
                            }
                        }
                        // baseline is scratch holding this frame's step. For example, pulseAmount
                        // 90 and deltaTime 0.5 rotate by 45 and add 45 to pulseProgress, so a full
                        // 360 cycle completes after eight frames.
                        if (block.pulsing) {
                            block.baseline = block.pulseAmount * deltaTime;
                            block.pulseProgress += Math.abs(block.baseline);
                            if (block.pulseProgress >= 360.0F) {
                                block.pulseProgress -= 360.0F;
                                // Only a positive pulseCount is counted down, so a count of zero
                                // or less pulses without end. When the count reaches zero, the
                                // pulse stops and event 6 fires instead of 5.
                                if (block.pulseCount > 0 && --block.pulseCount <= 0) {
                                    block.stopPulse();
                                    if (GameEngine.getInstance().effects != null) {
                                        GameEngine.getInstance().effects.onEvent(block, block.typeface, 6);
                                    }
                                }
                                if (block.pulsing && GameEngine.getInstance().effects != null) {
                                    GameEngine.getInstance().effects.onEvent(block, block.typeface, 5);
                                }
                            }
                            // The rotation is applied even on the frame the pulse stops.
                            block.rotateBy(block.baseline);
                        } else if (block.rotating) {
                            block.baseline = Math.abs(block.rotateStep * deltaTime);
                            // When the angle left is smaller than one step the block snaps exactly
                            // to the target; for example, target 90, rotation 85 and a step of 10
                            // snap to 90. The step is an absolute value, so rotateBy always turns
                            // in the same direction.
                            if (Math.abs(GameEngine.angleDiff(block.rotateTarget, block.rotation)) < Math.abs(block.baseline)) {
                                block.setRotation(block.rotateTarget);
                                block.stopRotation();
                                if (GameEngine.getInstance().effects != null) {
                                    GameEngine.getInstance().effects.onEvent(block, block.typeface, 7);
                                }
                            } else {
                                block.rotateBy(block.baseline);
                            }
                        }
                        // Each channel moves toward its target by the absolute value of its step
                        // times deltaTime, and lands exactly on the target instead of
                        // overshooting. For example, red 0.2 with target 0.5 and step 0.4 at
                        // deltaTime 1 would reach 0.6, so it is set to 0.5 and stepR becomes 0.
                        if (block.colorFading) {
                            boolean fading = false;
                            block.baseline = Math.abs(block.stepR * deltaTime);
                            if (block.colorR < block.targetR) {
                                if (block.colorR + block.baseline > block.targetR) {
                                    block.colorR = block.targetR;
                                    block.stepR  = 0.0F;
                                } else {
                                    block.colorR += block.baseline;
                                }
                                fading = true;
                            } else if (block.colorR > block.targetR) {
                                if (block.colorR - block.baseline < block.targetR) {
                                    block.colorR = block.targetR;
                                    block.stepR  = 0.0F;
                                } else {
                                    block.colorR -= block.baseline;
                                }
                                fading = true;
                            }
                            block.baseline = Math.abs(block.stepG * deltaTime);
                            if (block.colorG < block.targetG) {
                                if (block.colorG + block.baseline > block.targetG) {
                                    block.colorG = block.targetG;
                                    block.stepG  = 0.0F;
                                } else {
                                    block.colorG += block.baseline;
                                }
                                fading = true;
                            } else if (block.colorG > block.targetG) {
                                if (block.colorG - block.baseline < block.targetG) {
                                    block.colorG = block.targetG;
                                    block.stepG  = 0.0F;
                                } else {
                                    block.colorG -= block.baseline;
                                }
                                fading = true;
                            }
                            block.baseline = Math.abs(block.stepB * deltaTime);
                            if (block.colorB < block.targetB) {
                                if (block.colorB + block.baseline > block.targetB) {
                                    block.colorB = block.targetB;
                                    block.stepB  = 0.0F;
                                } else {
                                    block.colorB += block.baseline;
                                }
                                fading = true;
                            } else if (block.colorB > block.targetB) {
                                if (block.colorB - block.baseline < block.targetB) {
                                    block.colorB = block.targetB;
                                    block.stepB  = 0.0F;
                                } else {
                                    block.colorB -= block.baseline;
                                }
                                fading = true;
                            }
                            block.baseline = Math.abs(block.stepA * deltaTime);
                            if (block.alpha < block.targetA) {
                                if (block.alpha + block.baseline > block.targetA) {
                                    block.alpha = block.targetA;
                                    block.stepA = 0.0F;
                                } else {
                                    block.alpha += block.baseline;
                                }
                                fading = true;
                            } else if (block.alpha > block.targetA) {
                                if (block.alpha - block.baseline < block.targetA) {
                                    block.alpha = block.targetA;
                                    block.stepA = 0.0F;
                                } else {
                                    block.alpha -= block.baseline;
                                }
                                fading = true;
                            }
                            // Glyph colours are recomputed only when some channel actually changed
                            // this frame.
                            if (fading) {
                                block.updateGlyphColors();
                            }
                            // The fade ends only once all four steps are zero, and a step is
                            // zeroed only when its channel snaps onto its target.
                            if (block.stepR == 0.0F && block.stepG == 0.0F && block.stepB == 0.0F && block.stepA == 0.0F) {
                                block.stopColorFade();
                                if (GameEngine.getInstance().effects != null) {
                                    GameEngine.getInstance().effects.onEvent(block, block.typeface, 3);
                                }
                            }
                        }
                        // Same clamped approach as the colour channels, so scale ends exactly
                        // equal to targetScale and the equality check below can end the scaling.
                        if (block.scaling) {
                            block.baseline = Math.abs(block.scaleStep * deltaTime);
                            if (block.scale < block.targetScale) {
                                if (block.scale + block.baseline > block.targetScale) {
                                    block.setScale(block.targetScale);
                                } else {
                                    block.setScale(block.scale + block.baseline);
                                }
                            } else if (block.scale > block.targetScale) {
                                if (block.scale - block.baseline < block.targetScale) {
                                    block.setScale(block.targetScale);
                                } else {
                                    block.setScale(block.scale - block.baseline);
                                }
                            }
                            if (block.scale == block.targetScale) {
                                block.scaling = false;
                                if (GameEngine.getInstance().effects != null) {
                                    GameEngine.getInstance().effects.onEvent(block, block.typeface, 4);
                                }
                            }
                        }
                        // Up to ten modifiers are applied each frame, and one whose enabled flag
                        // is true after apply is removed from its slot.
                        block.glyphIndex = 0;
                        while (block.glyphIndex < 10) {
                            if (block.modifiers[block.glyphIndex] != null) {
                                block.modifiers[block.glyphIndex].apply(block, deltaTime);
                                if (block.modifiers[block.glyphIndex].enabled) {
                                    block.modifiers[block.glyphIndex] = null;
                                }
                            }
                            block.glyphIndex++;
                        }
                        // Glyphs are drawn after every animation step, so they show this frame's
                        // rotation, colour and scale.
                        for (Sprite2 glyph : block.glyphs) {
                            if (glyph != null) {
                                glyph.draw(gl);
                            }
                        }
                    }
                    renderIndex++;
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Stores the block in the first free of 100 slots and clears disabled so drawAll will not free
     * it; returns false with nothing stored when all slots are taken.
     */
    public final boolean addMover(TextBlock mover) {
        for (int index = 0; index < 100; index++) {
            if (movers[index] == null) {
                movers[index] = mover;
                mover.disabled = false;
                return true;
            }
        }
        EngineLog.flush();
        return false;
    }

    /**
     * Like addSprite but scanning from 499 down, so in an empty array the sprite goes to slot 499
     * and 499 is returned.
     */
    public final int addSpriteAtEnd(Sprite2 sprite) {
        searchIndex = 499;
        while (searchIndex >= 0) {
            if (sprites[searchIndex] == null) {
                sprite.removed   = false;
                sprites[searchIndex] = sprite;
                return searchIndex;
            }
            searchIndex--;
        }
        StringBuilder sb = new StringBuilder("TOO MANY SPRITES - ");
        sb.append(sprite.type);
        EngineLog.flush();
        return -1;
    }

    /**
     * Frees the slot at once, unlike setting removed, which waits for drawAll.
     */
    @SuppressWarnings("UnusedDeclaration")
    public final void removeSprite(Sprite2 sprite) {
        if (sprite != null) {
            // The slot is cleared only if group is within 0 to layerCount inclusive, groupIndex is
            // a valid index, and that slot holds this very sprite, so a stale index cannot clear
            // another sprite's slot.
            if (sprite.group  >= 0 && sprite.group      <= GameEngine.layerCount
                    && sprite.groupIndex >= 0 && sprite.groupIndex < 500
                    && sprites[sprite.groupIndex] == sprite) {
                sprites[sprite.groupIndex] = null;
            }
            // kill is called even when no slot matched.
            sprite.kill();
        }
    }
}
