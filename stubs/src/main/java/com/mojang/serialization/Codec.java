package com.mojang.serialization;

// Stand-in of Mojang's DataFixerUpper for running the mod here (not its code): a decoder from a format.
public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
