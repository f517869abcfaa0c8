/*
 * Describes a lobby room for the client: a result code, the lobby id, phase, rounds and mode, the
 * seated members and a list of open lobbies. write and the buffer constructor must keep the same
 * field order, and CODEC binds them under the lobby_state TYPE id. Decoding checks both list
 * counts against MAX_MEMBERS and MAX_LIST and throws DecoderException if a count is out of range.
 * Encoding trims the open-lobby list to MAX_LIST but sends the members as given.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C: состояние лобби-комнаты.
 * <p>
 * {@code code} — результат действия ({@link #OK}/ошибка); {@code lobbyId}
 * `==-2` — нет лобби; {@code list} — список открытых лобби. Списки ограничены
 * {@link #MAX_MEMBERS}/{@link #MAX_LIST}.
 */
public record LobbyStatePayload(int code, int lobbyId, int phase, int rounds, int mode,
                                List<Member> members, List<Entry> list)
        implements class_8710 {

    /**
     * These are the values of code; the receiver tells outcomes apart only by these numbers, so
     * both sides must agree on them.
     */
    public static final int OK = 0;
    public static final int ERR_BUSY = 1; // уже сидишь в лобби
    public static final int ERR_NOT_FOUND = 2;
    public static final int ERR_FULL = 3;
    public static final int ERR_MONEY = 4; // не хватает на вход
    public static final int ERR_BAD = 5;
    public static final int DISBANDED = 6; // расформирована
    public static final int ERR_NEED_PLAYERS = 7; // не хватает игроков для старта

    /**
     * These limits are shared with LobbyResultPayload, which bounds its names and totals by
     * MAX_MEMBERS.
     */
    public static final int MAX_MEMBERS = 8;
    public static final int MAX_LIST = 32;

    public static final class_8710.class_9154<LobbyStatePayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("lobby_state"));
    public static final class_9139<class_9129, LobbyStatePayload> CODEC =
            class_8710.method_56484(LobbyStatePayload::write, LobbyStatePayload::new);

    public record Member(String name, boolean ready, boolean owner) {
    }

    public record Entry(int id, String owner, int players, int rounds, int mode) {
    }

    /**
     * Builds a reply that carries only an outcome: lobbyId -2 marks no lobby, the other ints are
     * zero and both lists are empty. For example, error(ERR_FULL) sends code 3.
     */
    public static LobbyStatePayload error(int code) {
        return new LobbyStatePayload(code, -2, 0, 0, 0, List.of(), List.of());
    }

    private static List<Member> readMembers(class_9129 buf) {
        int n = buf.method_10816();
        if (n < 0 || n > MAX_MEMBERS) throw new DecoderException("lobby: bad member count " + n);
        List<Member> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // For each member, the name (up to 48 characters) comes first, then ready, then owner,
            // the same order as the write loop.
            out.add(new Member(buf.method_10800(48), buf.readBoolean(), buf.readBoolean()));
        }
        return out;
    }

    private static List<Entry> readEntries(class_9129 buf) {
        int n = buf.method_10816();
        if (n < 0 || n > MAX_LIST) throw new DecoderException("lobby: bad list size " + n);
        List<Entry> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            out.add(new Entry(buf.method_10816(), buf.method_10800(48),
                    buf.method_10816(), buf.method_10816(), buf.method_10816()));
        }
        return out;
    }

    public LobbyStatePayload(class_9129 buf) {
        // Arguments evaluate left to right, so the five ints are consumed before the members and
        // the entries, as write emits them.
        this(buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(),
                buf.method_10816(), readMembers(buf), readEntries(buf));
    }

    public void write(class_9129 buf) {
        buf.method_10804(code);
        buf.method_10804(lobbyId);
        buf.method_10804(phase);
        buf.method_10804(rounds);
        buf.method_10804(mode);
        // Members are not trimmed here, while readMembers rejects more than MAX_MEMBERS, so the
        // member list must hold eight or fewer.
        buf.method_10804(members.size());
        for (Member m : members) {
            buf.method_10788(m.name(), 48);
            buf.method_52964(m.ready());
            buf.method_52964(m.owner());
        }
        // Only the first MAX_LIST entries are sent: with 40 open lobbies, n is 32 and the last 8
        // are dropped, which keeps the count within what readEntries accepts.
        int n = Math.min(MAX_LIST, list.size());
        buf.method_10804(n);
        for (int i = 0; i < n; i++) {
            Entry e = list.get(i);
            buf.method_10804(e.id());
            buf.method_10788(e.owner(), 48);
            buf.method_10804(e.players());
            buf.method_10804(e.rounds());
            buf.method_10804(e.mode());
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
