package com.mm.encode;

import com.mm.model.EncodeAbility;

/**
 * The encode capability reported with a channel's encode config: what its main and extra streams
 * may be set to.
 */
public class EncodeCapability extends EncodeAbility {
}
