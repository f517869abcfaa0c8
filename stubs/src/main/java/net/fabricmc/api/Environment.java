package net.fabricmc.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// Stand-in of Fabric for running the mod here (not its code): marks code that exists on one side only.
@Retention(RetentionPolicy.CLASS)
public @interface Environment {
    EnvType value();
}
