package unnamed;

/**
 * One step of the block cipher that works on a shared CipherState.
 */
interface BlockTransform {
	void transform(byte[] input, byte[] output);
}
