package com.mojang.blaze3d.buffers;

// Stand-in of Minecraft for running the mod here (not the game's code): the writer of a uniform
// block for the GPU. There is no GPU here, so nothing is written.
public class Std140Builder {
    public Std140Builder putVec3(float x, float y, float z) {
        return this;
    }
}
