// Stands in for Brigadier's command context: the source and the parsed argument words.
package com.mojang.brigadier.context;

import java.util.Map;

public record CommandContext<S>(S getSource, Map<String, String> arguments) {
}
