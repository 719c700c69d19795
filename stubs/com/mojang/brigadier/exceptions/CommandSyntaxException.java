package com.mojang.brigadier.exceptions;

/** Stand-in for Brigadier's error for input that can't be parsed, is refused or fails. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
