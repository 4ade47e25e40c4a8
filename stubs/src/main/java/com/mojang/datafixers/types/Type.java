// Stand-in for DataFixerUpper's Type: a data-fixer type (nothing is fixed here; only passed around as null).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
