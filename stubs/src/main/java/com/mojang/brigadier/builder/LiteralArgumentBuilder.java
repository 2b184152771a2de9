// Stand-in for Brigadier.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    public LiteralArgumentBuilder(String literal) {
        super(literal);
    }

    @Override
    public String token(String rest) {
        return rest.split(" ", 2)[0];
    }

    @Override
    public Object parse(String token) {
        return token.equals(name) ? token : null;
    }
}
