package com.h5g.math.games.cosmicheart;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.h5g.math.EngineRequest;
import com.h5g.math.RNG;
import com.h5g.math.util.beans.context.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Example host: a small stand-in for the game server that loads an engine, which is not part of
 * this project. Reads the shipped configuration into CosmicHeart, keeps the context between
 * spins, plays one JSON request per line of standard input and prints each response as one JSON
 * line. An optional argument seeds the RNG.
 */
public class CosmicHeartExample {
    private static final ObjectMapper JSON = new ObjectMapper();

    public static CosmicHeart loadEngine(RNG rng) throws IOException {
        CosmicHeart game;
        try (InputStream configuration = CosmicHeartExample.class.getResourceAsStream("/cosmicheart.json")) {
            game = JSON.readValue(configuration, CosmicHeart.class);
        }
        game.setRng(rng);
        game.initializeEngine();
        return game;
    }

    /**
     * A request line holds the bet ({"multiplier": bet per line}) and an optional gaffe; the bet
     * covers all the game's lines.
     */
    public static EngineRequest readRequest(String line, CosmicHeart game, Context context) throws IOException {
        EngineRequest request = JSON.readValue(line, EngineRequest.class);
        request.getBet().setLines(game.getPaylines().length);
        request.setContext(context);
        return request;
    }

    public static void main(String[] args) throws IOException {
        CosmicHeart game = loadEngine(args.length > 0 ? new RNG(Long.parseLong(args[0])) : new RNG());
        Context context = game.createContext();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                System.out.println(JSON.writeValueAsString(game.doSpin(readRequest(line, game, context))));
            }
        }
    }
}
