// Stand-in for brigadier (not available here): a finished list of completions.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> list) {
}
