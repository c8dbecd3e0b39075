// Stand-in for Citizens' trait factory: the trait classes by registered name.
package net.citizensnpcs.api.trait;

import java.util.HashMap;
import java.util.Map;

public class TraitFactory {
    private final Map<String, Class<? extends Trait>> traits = new HashMap<>();

    public void registerTrait(TraitInfo info) {
        traits.put(info.getTraitName(), info.getTraitClass());
    }

    public Class<? extends Trait> getTraitClass(String name) {
        return traits.get(name.toLowerCase());
    }

    /** The name a trait class was registered under, or its own name. */
    public String getTraitName(Trait trait) {
        for (Map.Entry<String, Class<? extends Trait>> entry : traits.entrySet()) {
            if (entry.getValue() == trait.getClass()) {
                return entry.getKey();
            }
        }
        return trait.getName();
    }
}
