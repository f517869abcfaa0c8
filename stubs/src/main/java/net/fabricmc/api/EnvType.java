package net.fabricmc.api;

// Stand-in of Fabric for running the mod here (not its code): the two sides.
public enum EnvType { CLIENT, SERVER }
