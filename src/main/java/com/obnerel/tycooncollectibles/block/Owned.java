package com.obnerel.tycooncollectibles.block;

import java.util.UUID;

import javax.annotation.Nullable;

/** A block entity somebody can own. */
public interface Owned {
	/**
	 * Null means unowned, and Ownership.allowed lets anyone break an unowned block.
	 */
	@Nullable
	UUID owner();
}
