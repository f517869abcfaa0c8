package com.mojang.serialization;

// Stand-in of Mojang's DataFixerUpper for running the mod here (not its code): a format's operations.
public interface DynamicOps<T> {
}
