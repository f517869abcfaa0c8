package com.mojang.brigadier.suggestion;

import java.util.List;

// Stand-in of Brigadier for running the mod here (not its code): the suggestions for an argument.
public record Suggestions(List<String> list) {}
