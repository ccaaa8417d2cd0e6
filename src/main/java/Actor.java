import javax.microedition.lcdui.Graphics;

/**
 * One player or the ball of a match, kept in BaseballCanvas.players: 0 ball, 1 to 9 fielders by
 * scoring position, 10 close-up batter, 11 close-up pitcher, 12 to 15 batter-runner and runners.
 * Positions are in 1/128 px: screen pixels for 10 and 11 and for the ball during a pitch, field
 * pixels otherwise. The ball moves in speed-level steps per frame with a gravity of 1 per step.
 * Ball flags: 1 in the air (aimX/aimY), 2 thrown, 4 fielded, 256 batted ball in play, 1024 dead.
 */
public final class Actor {
    // Home, first, second, third and home again, in field units.
    private static final int[] BASE_X = {59136, 77440, 59136, 40576, 59136};
    /**
     * Home is at (59136, 108160) and field y grows toward home, so a ball hit out has negative
     * velocityY. Neighbouring bases lie 18304 apart on each axis, 25883 by distance, the figure
     * updateRunner divides by.
     */
    private static final int[] BASE_Y = {108160, 89856, 71552, 89856, 108160};
    // The steal keys of the runners on first, second and third: #, 0 and *.
    private static final int[] STEAL_KEYS = {0, 2048, 1, 4096};

    public static int runnersOnField;
    public static int aimX;
    public static int aimY;
    public static int focusX;
    public static int focusY;
    public static int altitude;
    public static int verticalSpeed;
    public static int savedVelocityX;
    public static int savedVelocityY;
    public static int savedVelocityZ;
    public static int launchAngle;
    public static int sprayAngle;
    public static int pitchMph;
    public static int pitchInZone;
    public static int trailIndex;
    /**
     * Counts throws since putInPlay; after 4, holdBall lets no computer throw start.
     */
    public static int throwsThisPlay;
    public static int ballInPlayFrames;
    /**
     * Applies to the next throw only: throwBall puts it back to 100 after every throw.
     */
    public static int throwSpeedPercent = 100;
    public static boolean walkInProgress;
    public static boolean runsCanScore;
    public static Actor ball;
    // The runner a throw races to his base: if he stands on it when the ball is caught there, he is safe.
    private static Actor thrownAt;
    // Pitch trail: 7 (size, x, y) triples in screen pixels, written at trailIndex.
    public static int[] trail = new int[21];

    public int id;
    public int posX;
    public int posY;
    public int velocityX;
    public int velocityY;
    public int targetX;
    public int targetY;
    public int[] sprite;
    public int state;
    public int flags;
    public boolean shown;
    public boolean updating;
    public boolean nextPitchDue;
    public boolean selected;
    public boolean hasBall;
    public int moveCounter;
    public int dataIndex;
    public int battingSlot;
    public int battingHand;
    public int rarity;
    public int kind;
    public int lastBase;
    public int targetBase;
    public int progress;
    public int runDirection;
    public int heading;
    public int action;
    public int timer;
    // People: 16 times the run speed per frame. Ball: steps per frame.
    private int speed;

    /**
     * Runners (type 12) take the first free slot from 12 and stand on that base, or, with base 0, are
     * the new batter and run to first. startSpeed is the speed; the booleans are shown and updating.
     */
    public Actor(int type, int x, int y, int base, int startSpeed, boolean visible, boolean active) {
        id = kind = type;
        // A runner takes the first empty slot from 12 on and is counted in runnersOnField, which
        // putOut lowers again.
        if (type == 12) {
            while (BaseballCanvas.players[id] != null) id++;
            runnersOnField++;
        }
        posX = x;
        posY = y;
        speed = startSpeed;
        shown = visible;
        updating = active;
        sprite = BaseballCanvas.createAnimState(type == 0 ? 1 : type < 10 ? 4 : type == 10 ? 2 : type == 11 ? 12 : 14, type == 0 ? 42 : -1, true);
        BaseballCanvas.addActor(this);
        if (type == 12) {
            if (base > 0) {
                placeOnBase(base);
            } else {
                loadBatter();
                setSpeedFromRating(BaseballCanvas.playerStats[dataIndex][13]);
                targetBase = 1;
                state = 1;
            }
        }
    }

    /**
     * Floor square root by bit pairs, e.g. 10 gives 3; 0 and any negative n give 0.
     */
    public static int integerSqrt(int n) {
        int r = 0;
        for (int b = 1 << 30; b > 0; b >>= 2) {
            if (n >= r + b) {
                n -= r + b;
                r = (r >> 1) + b;
            } else {
                r >>= 1;
            }
        }
        return r;
    }

    /**
     * The 1/16 scale keeps dx * dx + dy * dy inside an int at field distances, and the result is a
     * multiple of 16: (4800, 6400) gives 300, 400, 500, then 8000.
     */
    private static int dist(int dx, int dy) {
        dx >>= 4;
        dy >>= 4;
        return integerSqrt(dx * dx + dy * dy) << 4;
    }

    /**
     * n must be positive, since n == 0 throws ArithmeticException; the result is 0 to n - 1.
     */
    private static int rnd(int n) {
        return Math.abs(BaseballCanvas.random.nextInt() % n);
    }

    public void draw(Graphics g) {
        int x = (posX >> 7) - BaseballCanvas.camX;
        int y = (posY >> 7) - BaseballCanvas.camY;
        if (id == 0) {
            if (state == 5) {
                // on the field the ball is drawn above its shadow by its height
                g.setClip(0, 0, 176, 208);
                g.setColor(0);
                g.fillArc(x - 3, y - 1, 6, 3, 0, 360);
                // The shadow stays on the ground point, so only the sprite moves up.
                y -= altitude >> 7;
            }
            animate(state == 5 ? 1 : 0);
        }
        BaseballCanvas.setAnimPosition(sprite, x, y);
        BaseballCanvas.addSortedSprite(sprite, y);
    }

    private void animate(int a) {
        // Queues only when the animation is in neither slot 9 nor slot 10, so a call every frame
        // starts it once.
        if (sprite[9] != a && sprite[10] != a) BaseballCanvas.queueLoopingAnimation(sprite, a);
    }

    public void updatePhysics() {
        if (id == 0) {
            if (state == 7) {
                // contact flash in the close-up: the ball leaves the bat
                posX += savedVelocityX;
                posY -= (verticalSpeed >> 1) + 256;
                altitude += verticalSpeed << 4;
            } else if (state == 5) {
                updateField();
            } else if (state > 0) {
                updatePitch();
            }
        } else if (id == 10) {
            updateBatter();
        } else if (id == 11) {
            updatePitcher();
        } else if (id < 10) {
            updateFielder();
        } else {
            updateRunner();
        }
    }

    // Pitcher, state 1: wind up (the computer picks pitch and spot when the player bats), then let go.
    private void updatePitcher() {
        if (state != 1) return;
        Actor b = ball;
        if (nextPitchDue) {
            nextPitchDue = false;
            if (BaseballCanvas.isOffense) {
                // the pitch by the pitcher's mix (updatePlayerStats): one rated 0 is never thrown
                byte[] mix = BaseballCanvas.pitchMixPercents;
                // With a mix of 50, 30, 20, 0 and r = 85, the loop subtracts 50 and 30 and stops
                // on 20, giving pitch 3; a mix summing to 0 would throw in rnd.
                int r = rnd(mix[0] + mix[1] + mix[2] + mix[3]);
                b.state = 1;
                while ((r -= mix[b.state - 1]) >= 0) b.state++;
                // + binds before <<, so this is (64 + rnd(54)) << 7, pixels 64 to 117; y is 118 to
                // 183, and both reach past the zone.
                b.targetX = 64 + rnd(54) << 7;
                b.targetY = 118 + rnd(66) << 7;
            }
            BaseballCanvas.queueAnimation(sprite, 2, false);
        } else if (sprite[9] == 2 && BaseballCanvas.isAnimationAtEnd(sprite)) {
            state = 2;
            b.posX = 11648;
            b.posY = 19072;
            b.timer = 0;
            b.updating = b.shown = true;
            BaseballCanvas.queueLoopingAnimation(b.sprite, 0);
            BaseballCanvas.players[10].state = BaseballCanvas.players[10].timer = 0;
            BaseballCanvas.rebuildBaseRunners();
            BaseballCanvas.pitchReleased = true;
            trailIndex = 0;
            // Pitch 1 gives 88 to 92 mph and pitch 4 gives 70 to 74.
            pitchMph = 94 - 6 * b.state + rnd(5);
            // the outline drawn round the zone is x 70..111, y 125..177
            pitchInZone = b.targetX >= 8960 && b.targetX <= 14208 && b.targetY >= 16000 && b.targetY <= 22656 ? 1 : 0;
        }
    }

    // Ball, states 1-4: flies from the hand to targetX/Y, the break (2 right, 3 left, 4 drop) coming late.
    private void updatePitch() {
        // Flight frames to the plate, e.g. 28 at 90 mph and 36 at 72.
        int n = 2600 / pitchMph;
        int t = ++timer;
        int bx = state == 2 ? 1536 : state == 3 ? -1536 : 0;
        int by = state == 4 ? 1536 : 0;
        // At t == n the break terms cancel, so the ball ends exactly on targetX/Y; as the break
        // grows with t * t, most of it shows near the plate.
        posX = 11648 + ((targetX - bx - 11648) * t + bx * t * t / n) / n;
        posY = 19072 + ((targetY - by - 19072) * t + by * t * t / n) / n;
        int i = trailIndex % 21;
        // The dot grows from 4 to 10 as the ball comes in; the index wraps at 21, keeping the last
        // 7 frames.
        trail[i] = 4 + 6 * t / n;
        trail[i + 1] = posX >> 7;
        trail[i + 2] = posY >> 7;
        trailIndex += 3;
        Actor bat = BaseballCanvas.players[10];
        // Contact is tried only on the frame the ball reaches its target and only if a swing has
        // begun; a miss lets it fly 3 more frames before the call.
        if (t == n && bat.state != 0 && bat.hitBall(this)) return;
        if (t > n + 3) {
            // past the batter: a ball or a strike
            updating = shown = false;
            if (bat.state == 0) bat.sprite[11] = 0;
            bat.state = 0;
            BaseballCanvas.players[11].state = 4;
            BaseballCanvas.players[11].nextPitchDue = true;
            BaseballCanvas.callPitch();
        }
    }

    // Batter: 5 swings and 1 bunts while the pitch flies, 4/6/2/8 move the bat; the computer plans its swing at the release.
    private void updateBatter() {
        Actor b = ball;
        boolean pitched = b.updating && b.state > 0 && b.state < 5;
        if (state != 0) {
            timer++;
            return;
        }
        if (BaseballCanvas.isOffense) {
            int k = BaseballCanvas.pressedKeys;
            int n = k & ~BaseballCanvas.prevKeys;
            // Aim is read from held keys, not new presses, so a direction held before the swing
            // counts; state 2 is the bunt, as hitBall treats it.
            if (pitched && (n & 0x400044) != 0) {
                state = (n & 4) != 0 ? 2 : 1;
                targetX = 11584 + ((k & 0x100080) != 0 ? 1536 : (k & 0x80020) != 0 ? -1536 : 0);
                targetY = 19328 + ((k & 0x200200) != 0 ? 1664 : (k & 0x40008) != 0 ? -1664 : 0);
            }
        } else if (pitched && b.timer == 1) {
            // the difficulty (difficultyLevel, EASY 0 to EXPERT 3) sets how often it swings at a strike,
            // 6 to 9 in 10, and how far the swing's age at the plate may be off the 3 frames that
            // hitBall wants: 2 frames on EXPERT, 5 on EASY, where past 3 it misses
            int late = 3 - BaseballCanvas.difficultyLevel;
            // At 90 mph (n 28) EXPERT waits 21 to 25 frames and EASY 18 to 28; timer 0 means no
            // swing at all. The aim is also off by up to 12 px each way.
            timer = rnd(10) < (pitchInZone == 1 ? 6 + BaseballCanvas.difficultyLevel : 3) ? 2600 / pitchMph - 7 - late + rnd(5 + 2 * late) : 0;
            targetX = b.targetX + (rnd(25) - 12 << 7);
            targetY = b.targetY + (rnd(25) - 12 << 7);
        } else if (timer > 0 && --timer == 0) {
            state = 1;
        }
        if (state != 0) {
            timer = 0;
            BaseballCanvas.queueAnimation(sprite, state == 1 ? 0 : 2, false);
        }
    }

    // The ball reaches the plate: contact when the swing is 3 frames old (+-3) and the bat is near it.
    private boolean hitBall(Actor b) {
        // e is the swing's age off 3 frames. A swing needs |e| <= 3, |dx| <= 16 px and |dy| <= 8
        // px; a bunt has no timing window but allows 20 by 12 px.
        int e = 3 - timer;
        int dx = (b.posX - targetX) >> 7;
        int dy = (b.posY - targetY) >> 7;
        if (state == 2 ? dx * dx > 400 || dy * dy > 144 : e * e > 9 || dx * dx > 256 || dy * dy > 64) return false;
        // A swing gives 100 at best and 100 - 36 - 24 - 32 = 8 at worst, so the floor of 10 below
        // can apply.
        int power = state == 2 ? 15 : 100 - 12 * Math.abs(e) - 3 * Math.abs(dy) - 2 * Math.abs(dx);
        // a ball under the bat's centre is topped into the ground; early swings are pulled
        launchAngle = state == 2 ? -10 : 20 - 5 * dy;
        // With hand 0 an early swing (e < 0) sends the ball toward negative x, the third-base
        // side; hand 1 mirrors it.
        sprayAngle = state == 2 ? rnd(61) - 30 : (battingHand == 0 ? 12 : -12) * e + 2 * dx;
        b.progress = power;
        // Speed 140 to 320, a bunt 150. Power 100 at 20 degrees straight away gives x 0, y -300
        // and vertical 109.
        double v = 120 + 2 * Math.max(power, 10);
        double up = Math.toRadians(launchAngle);
        double side = Math.toRadians(sprayAngle);
        savedVelocityX = (int) (v * Math.cos(up) * Math.sin(side));
        savedVelocityY = (int) (-v * Math.cos(up) * Math.cos(side));
        verticalSpeed = (int) (v * Math.sin(up));
        BaseballCanvas.startContactFlash();
        return true;
    }

    public void putInPlay() {
        flags = 1;
        timer = throwsThisPlay = 0;
        walkInProgress = runsCanScore = false;
        // velocityX/Y, verticalSpeed and altitude must already hold the ball's flight.
        predict();
        targetX = aimX;
        targetY = aimY;
        thrownAt = null;
        if (gamePicksFielder()) BaseballCanvas.chooseDefender();
        flags |= 256;
        BaseballCanvas.ballMarkerShown = true;
        // where the game picks no fielder the camera follows the ball, as on offence
        if (BaseballCanvas.isOffense || !gamePicksFielder()) BaseballCanvas.setCameraTarget(0, 0, this, false);
    }

    // On the player's defence the game picks his fielder only at the fielder row's EASY value
    // (fieldingAssist 1); at the others his key (processInput) or the delayed pick of game state 5 does.
    private static boolean gamePicksFielder() {
        return BaseballCanvas.isOffense || BaseballCanvas.fieldingAssist == 1;
    }

    private void predict() {
        // Steps until altitude, falling by 1 per step from verticalSpeed, is back to 0: v + sqrt(v
        // * v + 2h); v 100 at h 0 gives 200. Bounces are not counted.
        int t = verticalSpeed + integerSqrt(verticalSpeed * verticalSpeed + 2 * altitude);
        aimX = posX + velocityX * t;
        aimY = posY + velocityY * t;
    }

    // Ball, state 5: flight, bounce and roll, or carried; holds the play open while anything moves.
    private void updateField() {
        Actor[] p = BaseballCanvas.players;
        Actor h = BaseballCanvas.findFielderWithBall();
        if (++ballInPlayFrames == 1 && (flags & 256) != 0) {
            // On the first frame of play each base gets a cover: slot 3 at first, 4 or 6 at second
            // by the side the ball goes, 5 at third, 2 at home; a selected chaser is replaced.
            for (int b = 1; b < 5; b++) {
                int f = b == 1 ? 3 : b == 3 ? 5 : b == 4 ? 2 : velocityX < 0 ? 4 : 6;
                if (p[f].selected) f = b == 2 ? 10 - f : b == 3 ? 6 : 1;
                p[f].coverBase(b, false);
            }
        }
        if (BaseballCanvas.outCount > 2) {
            flags |= 1024;
            return;
        }
        if (h != null) {
            posX = h.posX;
            posY = h.posY;
            altitude = 1280;
        } else {
            // Stops stepping as soon as a step leaves the ball no longer updating.
            for (int i = 0; i < speed && updating; i++) step();
            // Re-picks the chaser on frames 1, 9, 17 and so on, and not once the ball has been
            // thrown.
            if ((flags & 2) == 0 && (ballInPlayFrames & 7) == 1 && gamePicksFielder()) BaseballCanvas.chooseDefender();
        }
        if ((flags & 1) != 0) predict();
        focusX = (flags & 1) != 0 ? aimX : posX;
        focusY = (flags & 1) != 0 ? aimY : posY;
        // The play stays open while the ball is loose, its holder winds up to throw, or any runner
        // is off a base (flag 4 unset).
        boolean busy = h == null || h.state == 4;
        for (int i = 12; i < 16; i++) if (p[i] != null && (p[i].flags & 4) == 0) busy = true;
        if (busy) BaseballCanvas.stateTimer = 2000;
    }

    private void step() {
        posX += velocityX;
        posY += velocityY;
        altitude += verticalSpeed--;
        timer++;
        if (altitude > 0) return;
        int dx = posX - 59136;
        int dy = posY - 108160;
        // Fair ground is the quarter between the lines at 45 degrees from home.
        boolean fair = dy <= 0 && Math.abs(dx) <= -dy;
        // Past 76800 (600 px) from home or 56000 to either side.
        boolean out = dist(dx, dy) > 76800 || Math.abs(dx) > 56000;
        boolean batted = (flags & 3) == 1;
        altitude = 0;
        flags &= ~3;
        if (batted) {
            // a batted ball touches down: runs count from now on; foul, or over the fence
            runsCanScore = true;
            targetX = posX;
            targetY = posY;
            if (!fair) {
                BaseballCanvas.callFoulBall(true);
                return;
            }
            if (out) {
                BaseballCanvas.startHomeRun();
                return;
            }
        }
        // A bounce keeps a third of the fall, e.g. -30 becomes 10, and loses 1/8 of ground speed;
        // a slow ball rolls, losing 1/128 per step, and one beyond the fence stops dead.
        if (verticalSpeed < -8) {
            verticalSpeed = -verticalSpeed / 3;
            velocityX -= velocityX >> 3;
            velocityY -= velocityY >> 3;
        } else {
            verticalSpeed = 0;
            velocityX -= velocityX >> 7;
            velocityY -= velocityY >> 7;
            if (out) velocityX = velocityY = 0;
        }
        // A batted ball not yet fielded that touches foul ground within 25856 of home, about the
        // distance to first (25872 by dist), is foul.
        if (!fair && (flags & 260) == 256 && dist(dx, dy) < 25856) BaseballCanvas.callFoulBall(true);
    }

    // Fielder: throw wind-up, hold the ball, walk (moveTo), chase the ball or run to the covered base.
    private void updateFielder() {
        Actor b = ball;
        boolean live = b.updating && b.state == 5 && (b.flags & 1024) == 0;
        int tx = posX;
        int ty = posY;
        int k = BaseballCanvas.pressedKeys;
        if (state == 4) {
            // Six frames of wind-up before the ball leaves.
            if (++timer > 5) throwBall();
            return;
        }
        if (hasBall) {
            holdBall();
            return;
        }
        if (state == 6) {
            tx = targetX;
            ty = targetY;
        } else if (live && selected && moveCounter == 1) {
            tx = (b.flags & 1) != 0 ? aimX : b.posX;
            ty = (b.flags & 1) != 0 ? aimY : b.posY;
            int d = dist(tx - 59136, ty - 108160);
            if ((b.flags & 1) != 0 && d > 76800) {
                // a fly is waited for no further than the fence
                tx = 59136 + (int) ((long) (tx - 59136) * 76800 / d);
                ty = 108160 + (int) ((long) (ty - 108160) * 76800 / d);
            }
            if (!BaseballCanvas.isOffense && (k & 0x3C02A8) != 0) {
                tx = posX + ((k & 0x100080) != 0 ? 4096 : (k & 0x80020) != 0 ? -4096 : 0);
                ty = posY + ((k & 0x200200) != 0 ? 4096 : (k & 0x40008) != 0 ? -4096 : 0);
            }
            // State 5 stands under a fly when within 8 px of the catch point; otherwise 3 runs.
            state = (b.flags & 1) != 0 && dist(tx - posX, ty - posY) < 1024 ? 5 : 3;
        } else if (live && (flags & 256) != 0) {
            tx = BASE_X[targetBase];
            ty = BASE_Y[targetBase];
        }
        if (walk(tx, ty, speed >> 4) && state == 6) state = 0;
        // The ball's timer must pass 12 steps so a thrower cannot catch the ball he has just let
        // go from his own spot; the catch needs altitude under 30 px and 10 px of reach.
        if (live && b.timer > 12 && altitude < 3840 && dist(b.posX - posX, b.posY - posY) < 1280 && BaseballCanvas.findFielderWithBall() == null) {
            boolean fly = (b.flags & 3) == 1;
            BaseballCanvas.clearBallHolders();
            hasBall = true;
            timer = 0;
            b.flags = b.flags & ~3 | 4;
            b.velocityX = b.velocityY = verticalSpeed = 0;
            // The runner is safe when he stands on a base, or has reached home, and the catch is
            // made within 12 px of that base.
            if (thrownAt != null && ((thrownAt.flags & 4) != 0 || thrownAt.lastBase == 4) && dist(BASE_X[thrownAt.lastBase] - posX, BASE_Y[thrownAt.lastBase] - posY) < 1536) {
                BaseballCanvas.showUmpireCall(0);
            }
            thrownAt = null;
            if (!BaseballCanvas.isOffense) {
                BaseballCanvas.clearFielderSelection();
                selected = true;
                BaseballCanvas.setCameraTarget(0, 0, this, false);
            }
            if (fly) batterOut(true);
        }
    }

    // Moves toward (tx, ty) by sp, running or standing by heading; true once there.
    private boolean walk(int tx, int ty, int sp) {
        int dx = tx - posX;
        int dy = ty - posY;
        int d = dist(dx, dy);
        // Arrival snaps to the point, so a step of sp never overshoots it.
        if (d <= sp) {
            posX = tx;
            posY = ty;
            animate((flags & 0x20000) != 0 ? 9 : action == 5 ? 8 : 0);
            return true;
        }
        // Each step covers sp along the straight line; heading 0 is down the screen, 1 right, 2
        // up, 3 left.
        posX += dx * sp / d;
        posY += dy * sp / d;
        heading = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 1 : 3) : dy > 0 ? 0 : 2;
        animate(heading == 0 ? 1 : heading == 2 ? 3 : 2);
        sprite[12] = heading == 3 ? 1 : 0;
        return false;
    }

    // The fielder with the ball tags or forces runners out, then throws on a key (player) or when a throw beats the runner.
    private void holdBall() {
        Actor[] p = BaseballCanvas.players;
        int n = BaseballCanvas.pressedKeys & ~BaseballCanvas.prevKeys;
        int at = 0;
        int t = 0;
        timer++;
        animate(4);
        // at is the base the holder stands within 12 px of, or 0.
        for (int i = 1; i < 5; i++) if (dist(BASE_X[i] - posX, BASE_Y[i] - posY) < 1536) at = i;
        for (int i = 12; i < 16; i++) {
            Actor r = p[i];
            if (r == null || (r.flags & 4) != 0 || r.lastBase == 4) continue;
            int dest = r.destinationBase();
            // Runners standing on a base or already home are skipped. He is out when tagged within
            // 10 px, or bound for this base and within 20 px, forced to it, or sent back to it
            // after a caught fly.
            if (dist(r.posX - posX, r.posY - posY) < 1280 || dest == at && (dist(r.posX - posX, r.posY - posY) < 2560 || r.forcedFlag() > 0
                    || dest == r.lastBase && BaseballCanvas.tagUpRunners[dest - 1] == r.id)) putOut(r);
        }
        if (!BaseballCanvas.isOffense && selected) {
            t = (n & 0x100080) != 0 ? 1 : (n & 0x40008) != 0 ? 2 : (n & 0x80020) != 0 ? 3 : (n & 0x200200) != 0 ? 4 : 0;
        } else if (timer > 6 && throwsThisPlay < 4) {
            for (int i = 12; i < 16; i++) {
                Actor r = p[i];
                if (r == null || (r.flags & 4) != 0 || r.lastBase == 4) continue;
                int b = r.destinationBase();
                // Throw when the 6 wind-up frames plus the flight at 1280 a frame beat the
                // runner's frames to the base. Home to first (25872) is 20 + 6 = 26 frames; a
                // runner at 5984 then loses if more than 9724 away. The highest such base wins.
                if (b > t && (dist(BASE_X[b] - posX, BASE_Y[b] - posY) / 1280 + 6) * r.speed < dist(BASE_X[b] - r.posX, BASE_Y[b] - r.posY) * 16) t = b;
            }
        }
        // No throw to the base the holder already stands on.
        if (t != 0 && t != at) startThrowTo(t);
    }

    private static void putOut(Actor r) {
        if (r == BaseballCanvas.batterRunner) {
            batterOut(false);
            return;
        }
        BaseballCanvas.recordOut(false);
        // Guarded so the count never goes below 0.
        if (runnersOnField > 0) runnersOnField--;
        BaseballCanvas.removeActor(r);
    }

    // The batter-runner is out; after a catch, runners who left their base must go back to it.
    private static void batterOut(boolean fly) {
        if (!fly) {
            // recordFlyOut would also bar the runs of the runners who moved up
            BaseballCanvas.playerStats[BaseballCanvas.batterRunner.dataIndex][19]++;
            BaseballCanvas.endAtBat();
            BaseballCanvas.recordOut(false);
            BaseballCanvas.clearBatter();
            return;
        }
        BaseballCanvas.recordFlyOut();
        for (int i = 0; i < 3; i++) {
            // Entry i holds the id of the runner owing a return to base i + 1; 0 is the ball's
            // slot and so marks none.
            Actor r = BaseballCanvas.players[BaseballCanvas.tagUpRunners[i]];
            if (BaseballCanvas.tagUpRunners[i] != 0 && r != null) {
                r.lastBase = r.targetBase = i + 1;
                r.state = 1;
            }
        }
    }

    public void startThrowTo(int b) {
        targetBase = b;
        thrownAt = null;
        for (int i = 12; i < 16; i++) {
            Actor r = BaseballCanvas.players[i];
            // When several runners are bound for b, the one in the highest slot is kept.
            if (r != null && (r.flags & 4) == 0 && r.lastBase < 4 && r.destinationBase() == b) thrownAt = r;
        }
        state = 4;
        timer = 0;
        flags &= ~256;
        BaseballCanvas.throwTargetBase = b;
        BaseballCanvas.queueAnimation(sprite, 5, false);
        // findFielderCoveringBase returning 0 means nobody; the nearest other fielder is then
        // sent.
        if (BaseballCanvas.findFielderCoveringBase(b) == 0) {
            Actor c = null;
            for (int i = 1; i < 10; i++) {
                Actor f = BaseballCanvas.players[i];
                if (f != this && (c == null || dist(BASE_X[b] - f.posX, BASE_Y[b] - f.posY) < dist(BASE_X[b] - c.posX, BASE_Y[b] - c.posY))) c = f;
            }
            c.coverBase(b, false);
        }
    }

    // Lets the ball go toward base targetBase at 10 px a frame times throwSpeedPercent percent.
    private void throwBall() {
        Actor b = ball;
        int dx = BASE_X[targetBase] - posX;
        int dy = BASE_Y[targetBase] - posY;
        // Steps of flight at 320 a step times the percent; the + 1 keeps t at least 1 when the
        // thrower stands on the base. Home to first: 81 steps.
        int t = dist(dx, dy) * 100 / (320 * throwSpeedPercent) + 1;
        b.posX = posX;
        b.posY = posY;
        b.state = 5;
        b.timer = 0;
        b.velocityX = dx / t;
        b.velocityY = dy / t;
        // Keeps bits 4 and 256 and marks the ball in the air and thrown, so a catch of it is no
        // fly out.
        b.flags = b.flags & 260 | 3;
        b.updating = b.shown = true;
        // These statics are the ball's: starting 20 px up, it rises and comes back to that height
        // after about t steps, at the base.
        verticalSpeed = t >> 1;
        altitude = 2560;
        aimX = BASE_X[targetBase];
        aimY = BASE_Y[targetBase];
        // the thrower lets go: on the player's defence a key picks the next fielder (processInput)
        hasBall = selected = false;
        state = 3;
        throwSpeedPercent = 100;
        throwsThisPlay++;
    }

    public void coverBase(int b, boolean now) {
        flags |= 256;
        targetBase = b;
        if (now) {
            posX = BASE_X[b];
            posY = BASE_Y[b];
        }
    }

    public int coveredBase() {
        if ((flags & 256) != 0) return targetBase;
        // A cover order wins over position; otherwise the base within 12 px, or 0.
        for (int b = 1; b < 5; b++) if (dist(BASE_X[b] - posX, BASE_Y[b] - posY) < 1536) return b;
        return 0;
    }

    // Runner: stands on lastBase (3) or runs toward targetBase, or back to lastBase when targetBase == lastBase.
    private void updateRunner() {
        boolean live = (ball.flags & 0x500) == 0x100;
        // A runner sent with the pitch (state 2) waits until game state 5.
        if (state == 5 || state == 2 && BaseballCanvas.gameState != 5) return;
        if (state == 3) {
            runDirection = live ? 1 : 0;
            // the computer's runner: a pick-off throw (2048) sends him back to his base; at the
            // wind-up (gs 1) a lead (8) goes with the pitch, more often the faster he is and the
            // harder the game, or heads back
            if ((flags & 2048) != 0 || (flags & 8) != 0 && BaseballCanvas.gameState == 1) {
                // The chance in 50 is the speed rating back from setSpeedFromRating plus 10 per
                // difficulty level, e.g. rating 20 on level 2 is 40 in 50. A pick-off always sends
                // him back.
                state = (flags & 2048) == 0 && rnd(50) < (speed - 3584) / 48 + 10 * BaseballCanvas.difficultyLevel ? 2 : 1;
                targetBase = state == 2 ? lastBase + 1 : lastBase;
                flags &= ~2056;
                return;
            }
            // while the player picks his pitch (gs 22) he now and then leads off toward a free
            // next base, a quarter of the way at a quarter of his speed
            if (BaseballCanvas.gameState == 22 && lastBase < 3 && (flags & 8) == 0 && BaseballCanvas.findRunnerOnBase(lastBase + 1) == null && rnd(30) == 0) {
                // Off the base now: flag 4 cleared, lead flag 8 set; the chance is 1 in 30 per
                // frame.
                flags = flags & ~4 | 8;
            }
            // (next - last) >> 2 is a quarter of the leg, and speed >> 6 is a quarter of his
            // running step.
            if ((flags & 8) != 0 && !walk(BASE_X[lastBase] + (BASE_X[lastBase + 1] - BASE_X[lastBase] >> 2), BASE_Y[lastBase] + (BASE_Y[lastBase + 1] - BASE_Y[lastBase] >> 2), speed >> 6)) {
                // his badge shows him leave
                BaseballCanvas.markBaseBadgesDirty();
                return;
            }
            setRunnerStance();
            // before the pitch (gs 7) the key on his badge, # first, 0 second and * third, sends
            // him with the pitch
            if (BaseballCanvas.gameState == 7 && lastBase < 4 && (BaseballCanvas.pressedKeys & ~BaseballCanvas.prevKeys & STEAL_KEYS[lastBase]) != 0) {
                // STEAL_KEYS[0] is 0, so a runner with lastBase 0 is never sent this way.
                targetBase = lastBase + 1;
                state = 2;
            }
            // A forced runner always goes on a live ball; the computer's runner also goes on a
            // ground ball nobody holds that lies more than 30720 (240 px) from his next base.
            if (live && lastBase < 4 && (forcedFlag() > 0 || !BaseballCanvas.isOffense && !walkInProgress && BaseballCanvas.findFielderWithBall() == null
                    && (ball.flags & 1) == 0 && dist(ball.posX - BASE_X[lastBase + 1], ball.posY - BASE_Y[lastBase + 1]) > 30720)) {
                targetBase = lastBase + 1;
                state = 1;
            }
            return;
        }
        flags &= ~4;
        // Flag 4096 moves him on one base once, even if he was standing.
        if (targetBase <= lastBase && (flags & 4096) != 0) {
            targetBase = lastBase + 1;
            flags &= ~4096;
        }
        int dest = destinationBase();
        runDirection = live ? (dest > lastBase ? 2 : 4) : 0;
        if (!walk(BASE_X[dest], BASE_Y[dest], speed >> 4)) {
            // Progress is in 1/128 of a base leg from lastBase, e.g. halfway from first is 128 +
            // 64 = 192.
            progress = (lastBase << 7) + dist(posX - BASE_X[lastBase], posY - BASE_Y[lastBase]) * 128 / 25883;
            return;
        }
        // On arrival the base becomes his own, and a further base needs a new targetBase.
        lastBase = targetBase = dest;
        progress = lastBase << 7;
        if (lastBase == 4) {
            if (state == 4) {
                state = 5;
                BaseballCanvas.queueLoopingAnimation(sprite, 13);
            } else if (BaseballCanvas.outCount < 3) {
                BaseballCanvas.recordRunScored(this, true, false);
            }
            return;
        }
        // Reaching the base he owed after a catch clears his tag-up entry.
        if (BaseballCanvas.tagUpRunners[lastBase - 1] == id) BaseballCanvas.tagUpRunners[lastBase - 1] = 0;
        flags |= 4;
        state = 3;
    }

    // The base a runner is bound for: the next one, or his own when he stands or is sent back.
    private int destinationBase() {
        return targetBase > lastBase ? targetBase : lastBase;
    }

    public void placeOnBase(int b) {
        posX = BASE_X[b];
        posY = BASE_Y[b];
        lastBase = targetBase = b;
        progress = b << 7;
    }

    public void setRunnerStance() {
        animate(state == 2 ? 6 : 0);
        sprite[12] = lastBase == 1 || lastBase == 2 ? 1 : 0;
    }

    // 2 runs on to the next base, 1 goes back to the last one (not while forced or walking), as
    // keys 9 and 7 send them through notifyRunners.
    public void orderRunner(int key) {
        if (walkInProgress) return;
        if (key == 2 && lastBase < 4 && targetBase <= lastBase) {
            targetBase = lastBase + 1;
            state = 1;
        } else if (key == 1 && targetBase > lastBase && forcedFlag() == 0) {
            targetBase = lastBase;
        }
    }

    // 1 while a runner behind still needs this runner's base (the batter-runner always).
    public int forcedFlag() {
        // Recursive: forced if a runner on the same leg is behind him, or the runner on the base
        // behind is forced. lastBase falls each level, so it ends at the batter-runner.
        if (lastBase == 0) return 1;
        for (int i = 12; i < 16; i++) {
            Actor r = BaseballCanvas.players[i];
            if (r != null && r != this && (r.lastBase == lastBase && r.progress < progress || r.lastBase == lastBase - 1 && r.forcedFlag() > 0)) return 1;
        }
        return 0;
    }

    public int nearestBase() {
        // Rounds to the nearest base: 191 gives 1, 192 gives 2.
        return progress + 64 >> 7;
    }

    public void moveTo(int x, int y) {
        targetX = x;
        targetY = y;
        state = 6;
    }

    public void resetPath() {
        state = 0;
        sprite[12] = heading == 3 ? 1 : 0;
    }

    public void reset() {
        posX = 11648;
        posY = 19072;
        state = flags = timer = altitude = trailIndex = 0;
        walkInProgress = updating = shown = false;
    }

    public void setSpeedLevel(int level) {
        speed = level;
    }

    public void setSpeedFromRating(short level) {
        // Rating 50 gives 5984, which walk turns into 374 a frame, about 2.9 px.
        speed = 3584 + level * 48;
    }

    // The batter now up: batting-order slot, player, side of the plate and look.
    public void loadBatter() {
        int s = BaseballCanvas.battingSide;
        battingSlot = BaseballCanvas.battingOrderPos[s];
        // Each side owns 20 rows of playerStats, side 1 from row 20.
        dataIndex = s * 20 + BaseballCanvas.lineupOrder[s][battingSlot];
        battingHand = BaseballCanvas.playerStats[dataIndex][15];
        rarity = BaseballCanvas.playerStats[dataIndex][16];
    }

    // The fielding side's player at scoring position pos (stat 10), and his speed.
    public void loadFielder(int pos) {
        int s = BaseballCanvas.fieldingSide;
        // Slots 8 down to 1 are searched; if none plays pos, slot 0 is used without a check.
        int k = 8;
        while (k > 0 && BaseballCanvas.playerStats[s * 20 + BaseballCanvas.lineupOrder[s][k]][10] != pos) k--;
        dataIndex = s * 20 + BaseballCanvas.lineupOrder[s][k];
        setSpeedFromRating(BaseballCanvas.playerStats[dataIndex][13]);
    }

    public void reloadFielder(int pos) {
        loadFielder(pos);
        animate(0);
    }

    public boolean isOnScreen() {
        int x = (posX >> 7) - BaseballCanvas.camX;
        int y = (posY >> 7) - BaseballCanvas.camY;
        return x >= 0 && x < 176 && y >= 0 && y < 208;
    }

    public boolean isBallOrRunner() {
        return id == 0 || id > 11;
    }
}
