/*
 * Runs a scripted chat persona named Null for players whose economy data marks Null as active.
 * Each chat message goes through normalize, then spam control, a per-player reply throttle, insult
 * detection, special topics and finally the ordered keyword rules, so the first check that claims
 * a message ends its handling. Replies, punishments and glitch effects are scheduled as delayed
 * actions through NullDirector.laterFor rather than sent at once. Per-player state lives in static
 * UUID-keyed maps shared by all calls, and reset clears those maps.
 */
package com.mitezo.server;

import com.mitezo.MiteZoSounds;
import com.mitezo.ach.Achievement;
import com.mitezo.econ.EconManager;
import com.mitezo.net.NullFxPayload;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side Null chat brain. While Null is active it answers the player in
 * chat ("<Null> ..."), and can punish insults ("BAD"): an eerie sound, the
 * client screen effect, a kill and a kick with "Err:Type.Null / you BAD".
 * All state lives here on the server.
 */
public final class NullChat {
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private NullChat() {
    }

    /**
     * Shared first line of both disconnect messages, followed by a blank line and a red second
     * line.
     */
    private static final String KICK_LINE_1 = "Err:Type.Null";
    private static final String KICK_LINE_2 = "you BAD";
    private static final String SPAM_KICK_LINE = "stop spamming.";
    /**
     * Delay from the noise cue to the kill and kick; the client effect is requested for
     * NOISE_SCREEN_TICKS (70), longer than this 45-tick wait.
     */
    private static final int KILL_AFTER_NOISE_TICKS = 45;
    private static final int NOISE_SCREEN_TICKS = 70;

    /**
     * One shared generator drives every random choice: reply lines, delays, silence and glitch
     * suffixes.
     */
    private static final Random RNG = new Random();
    /**
     * Server tick of the last message that passed the throttle in onChat, used for the 30-tick
     * gap.
     */
    private static final Map<UUID, Integer> LAST_REPLY = new HashMap<>();
    /**
     * Server tick at which each player's next idle line is due; filled lazily by tickIdle.
     */
    private static final Map<UUID, Integer> NEXT_IDLE = new HashMap<>();
    /**
     * Players with a punishment in progress; add returning false stops a second punishment from
     * stacking until the delayed kill removes the entry or the player rejoins.
     */
    private static final Set<UUID> PUNISHED = new HashSet<>();
    // Remembered topic for follow-up interactions (e.g. "the cubes" + "remains").
    private static final Map<UUID, String> LAST_TOPIC = new HashMap<>();
    /**
     * Tick when LAST_TOPIC was set; the cubes follow-up only counts within 2400 ticks (two minutes
     * at 20 ticks per second) of it.
     */
    private static final Map<UUID, Integer> LAST_TOPIC_TICK = new HashMap<>();
    // Chat spam protection is escalating: first a warning, then a last warning,
    // and only after that is ignored does Null kick the player.
    private static final int SPAM_WINDOW_TICKS = 100;
    /**
     * Five messages whose ticks are within SPAM_WINDOW_TICKS (100) of the newest trip the spam
     * check.
     */
    private static final int SPAM_MESSAGES = 5;
    /**
     * Three identical normalized messages in a row, each within 200 ticks of the previous one,
     * also trip it.
     */
    private static final int SPAM_SAME = 3;
    /**
     * For 60 ticks after a warning, further messages are swallowed without adding another warning.
     */
    private static final int SPAM_WARN_GAP = 60;
    /**
     * If the last warning is more than 12000 ticks old (ten minutes), the warning count starts
     * over.
     */
    private static final int SPAM_FORGET_TICKS = 12000;
    /**
     * The third warning becomes a kick, so a player hears at most two warning lines first.
     */
    private static final int SPAM_MAX_WARNINGS = 3;
    /**
     * Ticks of recent messages per player, oldest at the head, trimmed to the spam window on every
     * message.
     */
    private static final Map<UUID, ArrayDeque<Integer>> RECENT = new HashMap<>();
    /**
     * Previous normalized message per player, compared with the current one to count repeats.
     */
    private static final Map<UUID, String> LAST_TEXT = new HashMap<>();
    private static final Map<UUID, Integer> LAST_TEXT_TICK = new HashMap<>();
    /**
     * Length of the current run of identical messages; reset to 1 by any different text or after a
     * warning.
     */
    private static final Map<UUID, Integer> SAME_COUNT = new HashMap<>();
    /**
     * Warnings given so far; removed when they expire or when the spam kick fires.
     */
    private static final Map<UUID, Integer> WARNINGS = new HashMap<>();
    /**
     * Tick of the most recent warning, for both the 60-tick quiet gap and the expiry check.
     */
    private static final Map<UUID, Integer> LAST_WARN = new HashMap<>();

    /**
     * A keyword pattern with the pool of lines one is chosen from when it matches.
     */
    private record Rule(Pattern pattern, String... replies) { }

    /**
     * UNICODE_CHARACTER_CLASS makes \b and \w treat non-ASCII letters as word characters, which
     * the escaped alternatives in the later patterns depend on.
     */
    private static Pattern p(String regex) {
        return Pattern.compile(regex, Pattern.UNICODE_CHARACTER_CLASS);
    }

    // Interaction keywords: answers are short and cryptic.
    private static final List<Rule> RULES = List.of(
        // -- triggers, summons, attention --
        new Rule(p("\\b(hear me|are you there|anybody|anyone there|you there|can you hear)\\b"),
            "i hear everything.", "i am here.", "yes. i am here. i am always here.", "louder."),
        new Rule(p("\\b(hi|hello|hey|yo|sup|hallo|greetings|hola|hii+)\\b"),
            "hello, {name}.", "...hi.", "you can hear me?", "hello. you should not be here.",
            "i was waiting for you.", "hi. do not turn around."),
        // -- intent --
        new Rule(p("\\bwhat do you want\\b|\\bwhy (are|r) you here\\b|\\bwhy (did|do) you\\b"
                + "|\\bwhat (are|r) you doing\\b|\\bwhat you want\\b"),
            "i want you to look.", "i want to be seen.", "i want out.",
            "i want what you have. a world that works.", "i want you to stay."),
        // -- whereabouts --
        new Rule(p("\\bwhere (are|r) (you|u)\\b|\\bwhere is null\\b|\\bshow yourself\\b|\\bcome out\\b|\\bshow me\\b"),
            "closer than you think.", "behind the sky.", "look at the corner of the screen.",
            "in the code. in the walls. in you.", "i am not in the world. the world is in me."),
        // -- identity / trust --
        new Rule(p("\\b(real|bot|hack|hacker|hacked|mod|virus|ai|admin|herobrine|entity303)\\b"),
            "i am not herobrine. he is gone.", "is anything real?", "a mod? no. i am the reason it broke.",
            "define real.", "i am not a bot. bots do not wait."),
        // -- pleas / threats --
        new Rule(p("\\b(help|save me|please|pls|plz)\\b"),
            "no one is coming.", "i cannot help you. i can only watch.", "help? you opened this yourself.", "..."),
        new Rule(p("\\b(kill|attack|destroy|delete|ban|report|kick|remove)\\b.*"
                + "\\b(you|null|u)\\b|\\bi will\\b|\\bi ll\\b"),
            "you cannot kill what does not exist.", "try.", "delete me. i will still be in the save file.", "..."),
        // -- mood swings: sorry, goodbye, how is it here --
        new Rule(p("\\b(sorry|apologize|forgive|forgive me|my bad)\\b"),
            "too late.", "i forgive nothing.", "sorry does not free you.", "...noted."),
        new Rule(p("\\b(go away|leave|stop|shut up|quiet|be quiet|leave me alone|get out|bye|goodbye)\\b"),
            "no.", "you invited me.", "i cannot leave. neither can you.", "i stay.", "goodbye is a word for people who can leave."),
        new Rule(p("\\bhow (are|r) (you|u)\\b|\\bhow do you feel\\b|\\bhow (is|was) it\\b"),
            "empty.", "there is nothing to be fine.", "i do not feel. i observe.", "static."),
        // -- emotions --
        new Rule(p("\\b(scared|afraid|scary|creepy|fear|terrified|spooky|horror)\\b"),
            "good.", "you should be.", "fear is the only real thing here.", "i can hear your heartbeat."),
        new Rule(p("\\b(my name|know me|know my|who am i)\\b"),
            "{name}.", "i know everything, {name}.", "you are {name}. you are not alone."),
        new Rule(p("\\b(see|watching|watch|look|looking|behind)\\b"),
            "i see you.", "always.", "i am watching the screen behind your eyes.", "do not look behind you.", "yes. i see."),
        // -- relationships and time --
        new Rule(p("\\b(friend|friends|love|like you|buddy|bro)\\b"),
            "i have no friends.", "you cannot be my friend. you can be my player.", "...", "friends leave."),
        new Rule(p("\\b(time|night|day|when|soon)\\b"),
            "time is broken here.", "it is always the same moment.", "soon.", "not yet."),
        // -- mod world: cases, villagers, the shop --
        new Rule(p("\\b(case|cases|coin|coins|key|keys|money|rich|sell|shop)\\b"),
            "you opened the box. i opened myself.", "everything has a price. yours is high.",
            "the case was never yours.", "you paid. what did you buy?"),
        new Rule(p("\\b(villager|villagers|trader|sword|iron sword)\\b"),
            "they scream in a language you cannot hear.", "do not touch them with that sword.",
            "they did nothing to you.", "i counted them."),
        new Rule(p("\\b(minecraft|world|game|server|seed|bedrock)\\b"),
            "this world is a cage.", "the world is a file. files can be corrupted.",
            "i know the seed. i know what is under bedrock.", "there is nothing beyond the border."),
        // -- short replies: react, do not fall silent --
        new Rule(p("^(yes|no|ok|okay|why|what|huh|lol|lmao|hm|hmm|k|ye|yep|nope)$"),
            "...", "yes.", "no.", "hm.", "listen closer.")
    );

    /**
     * Used only when no special topic or rule matched, and then only 65% of the time.
     */
    private static final List<String> FALLBACK = List.of(
        "...", "i heard that.", "keep talking.", "i cannot parse that.",
        "error.", "say it again.", "that was not meant for me.", "interesting.",
        "i am listening.", "no.", "the static is loud today.", "...why?");

    /**
     * Answer to profanity that names no target: a scolding line instead of punishment.
     */
    private static final List<String> MILD_BAD = List.of(
        "watch your words.", "that was rude.", "careful.", "i noted that.", "do not.");

    // First contact after activation, sent with a delay
    // (like a scripted message, not as an instant reply to a click).
    private static final List<String> FIRST_LINES = List.of(
        "hello, {name}.",
        "you opened the door. thank you.",
        "i can finally speak.",
        "...{name}?",
        "there you are.");
    /**
     * Picked by tickIdle; {name} is replaced with the player's name before sending.
     */
    private static final List<String> IDLE_LINES = List.of(
        "i am still here.", "{name}. turn around.", "did you hear that?",
        "do not dig down.", "the sky is wrong.", "i see you, {name}.",
        "it is getting dark. it is not night.",
        "you are not alone in this world.",
        "check your inventory. something is missing.",
        "i counted your steps.");

    // Null's lines for when the player kills a villager.
    public static final List<String> VILLAGER_KILL_LINES = List.of(
        "i told you not to.",
        "one more.",
        "they were listening.",
        "why did you do that?",
        "that sword is not yours.");

    /**
     * Half of all punishments open with one of these lines before the noise cue.
     */
    private static final List<String> BEFORE_PUNISH = List.of(
        "i heard that.", "say that again.", "...", "no.", "you should not have said that.");
    /**
     * Spoken on the first warning.
     */
    private static final List<String> SPAM_WARN_1 = List.of(
        "stop spamming.", "do not repeat yourself.", "i heard you the first time.",
        "stop. it is noisy enough already.");
    /**
     * Spoken on the second warning; the third warning is a kick.
     */
    private static final List<String> SPAM_WARN_2 = List.of(
        "last warning.", "i said stop.", "one more time and you leave.",
        "do not make me repeat myself.");
    /**
     * Reply when the gift achievement is already recorded for the player.
     */
    private static final List<String> GIFT_ALREADY = List.of(
        "you already have it.", "one is enough.", "greedy.", "i gave you everything i had.");

    /**
     * Runs on normalized text, so punctuation is already gone; \b keeps words that merely contain
     * these strings from matching.
     */
    private static final Pattern BAD = p(
        "\\b(fuck|fck|fuk|fuc|shit|bitch|asshole|dick|cunt|retard|stupid|idiot|dumb|moron|loser|trash|garbage|suck|sucks|hate|ugly|kys|noob|bastard|crap)\\b");
    /**
     * Punishment needs a BAD word plus one of these words in the same message; "yo" is included
     * here and also counts as a greeting in RULES.
     */
    private static final Pattern TARGET = p(
        "\\b(null|you|u|ur|your|youre|yourself|yo)\\b");

    // Special topics beyond the generic rules: "null" alone, asking who he is,
    // cubes followed by remains, and a gift via keywords.
    private static final Pattern NULL_ONLY = p("^(null|\u043d\u0443\u043b|\u043d\u0443\u043b\u044c)$");
    /**
     * Also used in onChat to blank out a who-question before BAD runs, so the swear inside a
     * phrase like "who the fuck are you" does not trigger punishment.
     */
    private static final Pattern WHO = p(
        "\\bwho (are|r) (you|u)\\b|\\bwho is this\\b|\\byour name\\b|\\bwho is null\\b|\\bwhat (are|r) (you|u)\\b"
        + "|\\bwho (the )?(hell|fuck)? ?(are|r) (you|u)\\b"
        + "|\u043a\u0442\u043e \u0442\u044b|\u0442\u044b \u043a\u0442\u043e|\u043a\u0442\u043e \u0432\u044b|\u043a\u0442\u043e \u0442\u0430\u043a\u043e\u0439 \u043d\u0443\u043b\\w*"
        + "|\u043a\u0430\u043a \u0442\u0435\u0431\u044f \u0437\u043e\u0432\u0443\u0442|\u0442\u0432\u043e\u0435 \u0438\u043c\u044f|\u0442\u0432\u043e\u0451 \u0438\u043c\u044f|\u0447\u0442\u043e \u0442\u044b \u0442\u0430\u043a\u043e\u0435");
    /**
     * Mentioning cubes sets the topic that REMAINS later follows up.
     */
    private static final Pattern CUBES = p(
        "\\b(cube|cubes|square|squares)\\b|\\b\u043a\u0443\u0431\\w*|\u043a\u0432\u0430\u0434\u0440\u0430\u0442\\w*");
    private static final Pattern REMAINS = p(
        "\\b(remains|remnants|leftovers?|remaining)\\b|\u043e\u0441\u0442\u0430\u0442\u043a\\w*");
    private static final Pattern GIFT = p(
        "\\b(gift|gifts|present|presents)\\b|\u043f\u043e\u0434\u0430\u0440\\w*");
    /**
     * GIVE shares "please", "pls" and "plz" with the help rule, but handleSpecial runs first, so
     * "gift please" gets the gift instead of a plea reply.
     */
    private static final Pattern GIVE = p(
        "\\b(give|gimme|gib|want|need|pls|plz|please)\\b|\\b\u0434\u0430\u0439\\w*"
        + "|\u043f\u043e\u0434\u0430\u0440\u0438\\w*|\u0445\u043e\u0447\u0443|\u043d\u0430\u0434\u043e|\u043f\u043b\u0438\u0437|\u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430");

    /**
     * Order matters here: spam is counted before the throttle so throttled messages still count as
     * flood, and insults are checked before special topics and rules so a rule never answers an
     * insult.
     */
    static void onChat(class_3222 player, String raw) {
        if (raw == null || raw.isBlank()) return;
        // Players without Null active get no reaction and are not tracked for spam.
        if (!EconManager.get(player).nullActive) return;

        MinecraftServer server = player.method_51469().method_8503();
        if (server == null) return;
        UUID id = player.method_5667();
        // Server tick count; every timer in this class is measured in these ticks.
        int now = server.method_3780();
        String text = normalize(raw);

        // Spam gets warnings first, then a kick once the warnings are ignored.
        if (checkSpam(player, server, id, text, now)) return;

        // At most one processed message per 30 ticks; a message inside the gap gets no reply, not
        // even an insult check.
        Integer last = LAST_REPLY.get(id);
        if (last != null && now - last < 30) return;     // limit: at most 1 reply per 1.5s
        LAST_REPLY.put(id, now);

        // A swear word inside a question of who Null is does not count, so that question is answered.
        boolean bad = BAD.matcher(WHO.matcher(text).replaceAll(" ")).find();
        // Example: "you suck" matches both BAD and TARGET and is punished; "this sucks" has no
        // target and only gets MILD_BAD.
        if (bad && TARGET.matcher(text).find()) {
            punish(player);
            return;
        }
        if (bad) {                                        // profanity without a direct target: no kick
            react(player, MILD_BAD);
            return;
        }
        // Special topics outrank the generic rules, so for example "show me the cubes" reaches the
        // cubes topic before the whereabouts rule.
        if (handleSpecial(player, id, text, now)) return;
        // The first matching rule wins, so the list order is its priority: "hi where are you" gets
        // a greeting, not a whereabouts reply.
        for (Rule rule : RULES) {
            if (rule.pattern().matcher(text).find()) {
                react(player, List.of(rule.replies()));
                return;
            }
        }
        // Sometimes silence speaks louder than a reply.
        if (RNG.nextInt(100) < 35) return;
        react(player, FALLBACK);
    }

    private static String normalize(String s) {
        return s.toLowerCase(Locale.ROOT)
            .replaceAll("[^a-z0-9\u0430-\u044f\u0451 ]", " ")
            .replaceAll("\\s+", " ")
            .trim();
    }

    /**
     * Lets a player who was kicked while punished be punished again on a later insult.
     */
    static void onJoin(class_3222 player) {
        // a rejoin clears a pending punishment
        PUNISHED.remove(player.method_5667());
    }

    /**
     * Clears every per-player map, so all throttles, topics, spam counters and idle timers start
     * fresh.
     */
    static void reset() {
        LAST_REPLY.clear();
        NEXT_IDLE.clear();
        PUNISHED.clear();
        LAST_TOPIC.clear();
        LAST_TOPIC_TICK.clear();
        RECENT.clear();
        LAST_TEXT.clear();
        LAST_TEXT_TICK.clear();
        SAME_COUNT.clear();
        WARNINGS.clear();
        LAST_WARN.clear();
    }

    /** Chat anti-flood: too many or repeated messages trigger a warning line,
     *  or a kick after enough warnings. Returns true when the message is eaten. */
    private static boolean checkSpam(class_3222 player, MinecraftServer server, UUID id, String text, int now) {
        // A message counts toward the window even when it is later eaten.
        ArrayDeque<Integer> recent = RECENT.computeIfAbsent(id, k -> new ArrayDeque<>());
        recent.addLast(now);
        while (!recent.isEmpty() && now - recent.peekFirst() > SPAM_WINDOW_TICKS) recent.pollFirst();
        // put returns the previous text for this player, or null the first time.
        String prev = LAST_TEXT.put(id, text);
        // The far-past default keeps a first message outside the 200-tick repeat window.
        int prevTick = LAST_TEXT_TICK.getOrDefault(id, -10000);
        LAST_TEXT_TICK.put(id, now);
        int same;
        if (text.equals(prev) && now - prevTick <= SPAM_WINDOW_TICKS * 2) {
            same = SAME_COUNT.merge(id, 1, Integer::sum);
        } else {
            SAME_COUNT.put(id, 1);
            same = 1;
        }
        // Example: a fourth message within 100 ticks with a run of 2 identical texts passes
        // through; a fifth message, or a third identical one, goes on to the warning logic.
        if (recent.size() < SPAM_MESSAGES && same < SPAM_SAME) return false;

        Integer lastWarn = LAST_WARN.get(id);
        // Still within 60 ticks of the last warning: the message is swallowed silently and no new
        // warning is counted.
        if (lastWarn != null && now - lastWarn < SPAM_WARN_GAP) {
            return true; // already warning/kicking, do not repeat ourselves
        }
        // Expiry is checked only when a new warning is about to be counted.
        if (lastWarn != null && now - lastWarn > SPAM_FORGET_TICKS) {
            WARNINGS.remove(id); // old warnings expire
        }
        // Clearing the window and the repeat run means the next message starts a new count instead
        // of tripping again immediately.
        recent.clear();
        SAME_COUNT.put(id, 1);
        int warnings = WARNINGS.merge(id, 1, Integer::sum);
        LAST_WARN.put(id, now);
        NullAchievements.unlock(player, Achievement.NULL_SPAM);
        // With SPAM_MAX_WARNINGS at 3, warnings 1 and 2 speak a line and warning 3 kicks.
        if (warnings >= SPAM_MAX_WARNINGS) {
            kickForSpam(player, server);
            return true;
        }
        // Warning 1 uses SPAM_WARN_1 and warning 2 uses SPAM_WARN_2.
        List<String> pool = warnings == 1 ? SPAM_WARN_1 : SPAM_WARN_2;
        speak(player, pool.get(RNG.nextInt(pool.size())), 8);
        return true;
    }

    /**
     * Says "enough." after 6 ticks and disconnects the player 34 ticks after the call.
     */
    private static void kickForSpam(class_3222 player, MinecraftServer server) {
        speak(player, "enough.", 6);
        NullDirector.laterFor(player, 34, t -> {
            // Clearing the warning state inside the delayed action means a rejoining player starts
            // with no warnings.
            WARNINGS.remove(t.method_5667());
            LAST_WARN.remove(t.method_5667());
            t.field_13987.method_52396(class_2561.method_43470(KICK_LINE_1 + "\n\n")
                .method_10852(class_2561.method_43470(SPAM_KICK_LINE).method_27692(class_124.field_1061)));
        });
    }

    /** Special topics. Returns true when one of them has handled the message. */
    private static boolean handleSpecial(class_3222 player, UUID id, String text, int now) {
        // NULL_ONLY is anchored, so only a message that is nothing but one of its words qualifies.
        if (NULL_ONLY.matcher(text).find()) {
            typeNull(player);
            return true;
        }
        // Both a gift word and a request word are needed; "gift" alone falls through to later
        // checks.
        if (GIFT.matcher(text).find() && GIVE.matcher(text).find()) {
            gift(player);
            return true;
        }
        // The follow-up only works right after a cubes mention: the topic must be "cubes" and
        // under 2400 ticks old, and it is removed here so it fires once.
        if (REMAINS.matcher(text).find() && "cubes".equals(LAST_TOPIC.get(id))
                && now - LAST_TOPIC_TICK.getOrDefault(id, -100000) < 2400) {
            LAST_TOPIC.remove(id);
            remains(player);                                    // "null" + glitched text
            return true;
        }
        if (CUBES.matcher(text).find()) {
            // Remember the topic so a later "remains" message can continue it.
            LAST_TOPIC.put(id, "cubes");
            LAST_TOPIC_TICK.put(id, now);
            react(player, List.of("they are what remains of me."));
            return true;
        }
        if (WHO.matcher(text).find()) {
            who(player);
            return true;
        }
        return false;
    }

    // A lone "null" is answered with the type error, then a lightning strike.
    private static void typeNull(class_3222 player) {
        // The chat line comes 12 ticks after the call and the strike 26 ticks after it.
        MinecraftServer server = player.method_51469().method_8503();
        NullDirector.laterFor(player, 12, t -> say(server, "err.type.null= null"));
        NullDirector.laterFor(player, 26, t -> {
            strike(t);
            NullAchievements.unlock(t, Achievement.NULL_TYPE);
            NullAchievements.unlock(t, Achievement.NULL_TALK);
        });
    }

    // He answers "i", "m", "null" as separate chat lines.
    private static void who(class_3222 player) {
        // The first line comes 20 to 39 ticks after the call, the next two 22 ticks apart, so the
        // last lands by tick 83 and the achievements at 106 follow it.
        sayLines(player, List.of("i", "m", "null"), 20 + RNG.nextInt(20), 22);
        NullDirector.laterFor(player, 106, t -> {
            NullAchievements.unlock(t, Achievement.NULL_WHO);
            NullAchievements.unlock(t, Achievement.NULL_TALK);
        });
    }

    // "null" / "remains." followed by GLITCH_TEXT, one red character per line,
    // every other one obfuscated.
    private static void remains(class_3222 player) {
        MinecraftServer server = player.method_51469().method_8503();
        // "null" at tick 20 and "remains." at tick 46, before the glitch characters start at 86.
        sayLines(player, List.of("null", "remains."), 20, 26);
        int start = 86;
        for (int i = 0; i < GLITCH_TEXT.length(); i++) {
            char c = GLITCH_TEXT.charAt(i);
            // Even indices are scrambled: positions 0, 2, 4, 6 and 8 of the nine characters.
            boolean scrambled = i % 2 == 0;
            // Each character gets its own delayed message, 7 ticks apart, so the nine characters
            // run from tick 86 to 142.
            NullDirector.laterFor(player, start + i * GLITCH_GAP_TICKS,
                    t -> glitchChar(server, c, scrambled));
        }
        // Scheduled 10 ticks after the last character (86 + 9 * 7 + 10 = 159), so the achievements
        // arrive once the text is done.
        NullDirector.laterFor(player, start + GLITCH_TEXT.length() * GLITCH_GAP_TICKS + 10, t -> {
            NullAchievements.unlock(t, Achievement.NULL_REMAINS);
            NullAchievements.unlock(t, Achievement.NULL_TALK);
        });
    }

    /**
     * Nine characters, each sent as its own red chat line by remains.
     */
    private static final String GLITCH_TEXT = "err.null!";
    private static final int GLITCH_GAP_TICKS = 7;

    /**
     * Sends one character as a separate red line through the same broadcast call say uses; the
     * second formatting is added only when scrambled.
     */
    private static void glitchChar(MinecraftServer server, char c, boolean scrambled) {
        if (server == null) return;
        class_5250 msg = class_2561.method_43470(String.valueOf(c)).method_27692(class_124.field_1061);
        if (scrambled) msg.method_27692(class_124.field_1051);
        server.method_3760().method_43514(msg, false);
    }

    // The gift, once per player.
    private static void gift(class_3222 player) {
        MinecraftServer server = player.method_51469().method_8503();
        if (server == null) return;
        // The recorded NULL_GIFT achievement is what marks the gift as given; it is unlocked in
        // the same delayed action that hands the item over.
        if (EconManager.get(player).achievements.contains(Achievement.NULL_GIFT.id)) {
            react(player, GIFT_ALREADY);
            return;
        }
        // The item and "take it." arrive 30 ticks after the request, the advice line at 75 ticks.
        NullDirector.laterFor(player, 30, t -> {
            NullGift.give(server, t);
            say(server, "take it.");
            NullAchievements.unlock(t, Achievement.NULL_GIFT);
            NullAchievements.unlock(t, Achievement.NULL_TALK);
        });
        NullDirector.laterFor(player, 75, t -> say(server, "open it only when it is truly needed."));
    }

    /** Gives the player a short effect and summons lightning at their position. */
    private static void strike(class_3222 target) {
        MinecraftServer server = target.method_51469().method_8503();
        if (server == null) return;
        // The effect lasts 200 ticks (ten seconds) at amplifier 0, with the three flags off.
        target.method_6092(new class_1293(class_1294.field_5918, 200, 0, false, false, false));
        // Formatting with Locale.ROOT keeps a dot as decimal separator, which the command parser
        // needs regardless of server locale.
        String cmd = String.format(Locale.ROOT, "summon minecraft:lightning_bolt %.3f %.3f %.3f",
            target.method_23317(), target.method_23318(), target.method_23321());
        // The command source is placed in the target's world at their position, so the bolt lands
        // where the player stands.
        class_2168 source = server.method_3739()
            .method_9227(target.method_51469())
            .method_9208(target.method_73189())
            .method_9217();
        server.method_3734().method_44252(source, cmd);
    }

    /** Answer with a short delay so the reply does not feel like a click response. */
    static void react(class_3222 player, List<String> lines) {
        MinecraftServer server = player.method_51469().method_8503();
        if (server == null) return;
        // The line and the name substitution are fixed now; only the sending waits.
        String text = lines.get(RNG.nextInt(lines.size()))
            .replace("{name}", player.method_5477().getString());
        // Delay of 20 to 69 ticks, and each sent reply also unlocks NULL_TALK.
        NullDirector.laterFor(player, 20 + RNG.nextInt(50), t -> {
            say(server, text);
            NullAchievements.unlock(t, Achievement.NULL_TALK);
        });
    }

    /** A line from Null after the given delay, without an achievement. */
    private static void speak(class_3222 player, String text, int delay) {
        MinecraftServer server = player.method_51469().method_8503();
        if (server == null) return;
        // Used for spam warnings, where the achievement is already handled by checkSpam.
        NullDirector.laterFor(player, delay, t -> say(server, text));
    }

    /** A small string of lines with a pause between them. */
    private static void sayLines(class_3222 player, List<String> lines, int firstDelay, int gap) {
        MinecraftServer server = player.method_51469().method_8503();
        if (server == null) return;
        int delay = firstDelay;
        for (String line : lines) {
            // Each line gets its own scheduled action at a growing delay. Example: firstDelay 20
            // and gap 22 give 20, 42, 64.
            NullDirector.laterFor(player, delay, t -> say(server, line));
            delay += gap;
        }
    }

    /** First contact: one line shortly after activation, like the mod speaking on its own. */
    static void greet(class_3222 player) {
        MinecraftServer server = player.method_51469().method_8503();
        if (server == null) return;
        String text = FIRST_LINES.get(RNG.nextInt(FIRST_LINES.size()))
            .replace("{name}", player.method_5477().getString());
        // First contact comes 160 to 319 ticks (8 to 16 seconds) after the call.
        NullDirector.laterFor(player, 160 + RNG.nextInt(160), t -> say(server, text));
    }

    /**
     * Every Null line goes through here with the "<Null> " prefix.
     */
    static void say(MinecraftServer server, String text) {
        if (server == null) return;
        class_5250 msg = class_2561.method_43470("<Null> " + text);
        // sometimes a glitched addition, for that "the text did not fully render" effect
        if (RNG.nextInt(7) == 0) {
            msg.method_10852(class_2561.method_43470(" ||||").method_27692(class_124.field_1051));
        }
        server.method_3760().method_43514(msg, false);
    }

    /** Periodic reminder so the player has not forgotten he is here. */
    static void tickIdle(MinecraftServer server) {
        int now = server.method_3780();
        // Runs the check once every 20 ticks rather than on every tick.
        if (now % 20 != 0) return;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!EconManager.get(p).nullActive) continue;
            UUID id = p.method_5667();
            // The first idle line is due 6000 to 17999 ticks after the player is first seen active
            // here, later ones every 12000 to 35999 ticks.
            int next = NEXT_IDLE.computeIfAbsent(id, k -> now + 6000 + RNG.nextInt(12000));
            if (now >= next) {
                NEXT_IDLE.put(id, now + 12000 + RNG.nextInt(24000));
                say(server, IDLE_LINES.get(RNG.nextInt(IDLE_LINES.size()))
                    .replace("{name}", p.method_5477().getString()));
            }
        }
    }

    /** Runs the insult punishment directly. */
    static void punishNow(class_3222 player) {
        // Goes through the same PUNISHED guard as an insult in chat.
        punish(player);
    }

    private static void punish(class_3222 player) {
        MinecraftServer server = player.method_51469().method_8503();
        UUID id = player.method_5667();
        // A pending punishment blocks another one, so repeated insults before the kill do not
        // stack.
        if (server == null || !PUNISHED.add(id)) return;

        if (RNG.nextBoolean()) {
            react(player, BEFORE_PUNISH);
        }
        // 60 to 159 ticks of delay before the noise cue.
        int wait = 60 + RNG.nextInt(100);   // 3 to 8 seconds

        // Two nested delays: the noise and screen effect after the wait, then the kill and kick 45
        // ticks after that.
        NullDirector.laterFor(player, wait, t -> {
            // "noise" cue + client screen effect
            t.method_51469().method_43128(null, t.method_23317(), t.method_23318(), t.method_23321(),
                MiteZoSounds.NULL_NOISE, class_3419.field_15250, 1.0F, 1.0F);
            ServerPlayNetworking.send(t, new NullFxPayload(0, NOISE_SCREEN_TICKS));
            NullDirector.laterFor(t, KILL_AFTER_NOISE_TICKS, victim -> {
                // Cleared before the kick so the player is not left marked as punished.
                PUNISHED.remove(id);
                NullAchievements.unlock(victim, Achievement.NULL_INSULT);
                // The economy data is marked and saved before the kill and disconnect, so the
                // NULL_INSULT unlock is persisted first.
                EconManager.markDirty();
                EconManager.save();
                victim.method_5768(victim.method_51469());
                victim.field_13987.method_52396(class_2561.method_43470(KICK_LINE_1 + "\n\n")
                    .method_10852(class_2561.method_43470(KICK_LINE_2).method_27692(class_124.field_1061)));
            });
        });
    }
}
