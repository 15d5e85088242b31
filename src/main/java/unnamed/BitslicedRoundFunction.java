/*
 * Runs one fixed, straight-line network of bitwise NOT, AND, OR and XOR steps over the numbered
 * word fields of a CipherState, overwriting them in place. The constructor stores the state
 * reference, and transform then reads and rewrites its fields directly, with no loops or branches,
 * so every call does the same work. Each operator acts on every bit position separately, so each
 * bit lane of the words goes through the same Boolean function in parallel with the others. The
 * same fields serve both as scratch space and as inputs to later steps, so the order of the
 * statements defines the result.
 */
package unnamed;

final class BitslicedRoundFunction implements BlockTransform 
{
  /**
   * The only state this class touches; transform mutates its fields in place, so any other holder
   * of the same CipherState sees the updated words after each call.
   */
  private final CipherState state;
	
  /**
   * Keeps the reference as given without a check; a null state surfaces as a NullPointerException
   * at the first field access in transform.
   */
  BitslicedRoundFunction(CipherState state) {
  	this.state = state;
  }
	
	// The arguments are not read; the round works only on the bit-slice words held in the state.
	@Override
	public final void transform(byte[] p_block, byte[] r) 
	{
		// The form (~a) & b, used throughout, keeps the bits of b only where a is 0. In a lane
		// where x34 is 0 and x67 is 1 the result is 1; where x34 is 1 the result is 0 whatever x67
		// holds.
		state.x67 = (~state.x34) & state.x67;
		state.x67 = state.x139 ^ state.x67;
		state.x67 = state.x105 | state.x67;
		state.x67 = state.x69 ^ state.x67;
		// x64 and then x45 take in the value built in x67 by XOR, so their earlier contents still
		// shape the result; later steps read x45 with this updated value.
		state.x64 = state.x67 ^ state.x64;
		state.x45 = state.x64 ^ state.x45;
		// Same shape as the x67 chain: OR, XOR, OR with x34, XOR, after which x96 is built from
		// the result, masked by x10 and folded into x43.
		state.x114 = state.x2 | state.x114;
		state.x114 = state.x94 ^ state.x114;
		state.x114 = state.x114 | state.x34;
		state.x114 = state.x152 ^ state.x114;
		state.x96 = state.x114 ^ state.x96;
		state.x96 = state.x10 & state.x96;
		state.x96 = state.x141 ^ state.x96;
		state.x43 = state.x96 ^ state.x43;
		// With the next line this XORs x116 and the old x78 into x30. x78 holds the combined value
		// only until it is reassigned two lines down, so the update of x30 must come before that
		// reuse.
		state.x78 = state.x116 ^ state.x78;
		state.x30 = state.x78 ^ state.x30;
		// x78 takes a new meaning here, x30 & x0, and becomes one of the terms that many lines
		// below combine with x0, x54 and x62.
		state.x78 = state.x30 & state.x0;
		state.x116 = (~state.x78) & state.x62;
		// This and the next line store the same x78 & x62 twice because each copy is changed
		// differently afterwards: x96 is later XORed with x18, while x141 is inverted and masked
		// with x54 just below.
		state.x96 = state.x78 & state.x62;
		state.x141 = state.x78 & state.x62;
		// Gives x54 & ~(x78 & x62): a lane with x54 at 1 keeps it unless both x78 and x62 are 1.
		state.x141 = (~state.x141) & state.x54;
		state.x114 = state.x78 & state.x54;
		// x152 = x0 & ~x78. The three lines after this read it before the fourth overwrites x152,
		// so that overwrite has to stay last.
		state.x152 = (~state.x78) & state.x0;
		state.x94 = (~state.x152) & state.x62;
		state.x64 = (~state.x152) & state.x62;
		state.x64 = state.x30 ^ state.x64;
		state.x67 = (~state.x152) & state.x62;
		state.x67 = state.x78 ^ state.x67;
		state.x67 = state.x67 | state.x54;
		state.x152 = (~state.x152) & state.x62;
		// x69 and x139 are built from x160, x163, x108 and x38 together with x30. After x139 is
		// masked by ~x6 the two are XORed, so lanes where x6 is 1 pass x69 through unchanged.
		state.x69 = state.x30 | state.x160;
		state.x69 = state.x163 ^ state.x69;
		state.x69 = state.x69 ^ state.x38;
		state.x139 = (~state.x30) & state.x108;
		state.x139 = state.x139 & state.x38;
		state.x139 = state.x163 ^ state.x139;
		state.x139 = (~state.x6) & state.x139;
		state.x139 = state.x69 ^ state.x139;
		// x69 is reused once its first value has been consumed by the XOR above.
		state.x69 = (~state.x30) & state.x160;
		state.x69 = state.x59 ^ state.x69;
		state.x69 = state.x69 & state.x38;
		state.x97 = state.x30 | state.x0;
		// With the next line this gives x97 ^ (x62 & ~x97), which equals x97 | x62. For x97 = 0
		// and x62 = 1: (~0) & 1 = 1, then 0 ^ 1 = 1. For both 1: 0, then 1 ^ 0 = 1.
		state.x87 = (~state.x97) & state.x62;
		state.x87 = state.x97 ^ state.x87;
		state.x87 = (~state.x87) & state.x54;
		state.x111 = state.x97 & state.x62;
		state.x111 = state.x30 ^ state.x111;
		state.x114 = state.x111 ^ state.x114;
		state.x114 = state.x38 | state.x114;
		state.x111 = state.x111 & state.x54;
		state.x162 = state.x97 | state.x54;
		// x116 becomes x97 ^ (x62 & ~x78), and x97 is replaced straight away by that value XOR
		// x54; that x97 is read at the end of the x116 chain further down.
		state.x116 = state.x97 ^ state.x116;
		state.x97 = state.x116 ^ state.x54;
		// x18 = x30 & ~x0. It is read by several terms and is later rebuilt as (x30 ^ x0) ^ (x62 &
		// x18).
		state.x18 = (~state.x0) & state.x30;
		state.x152 = state.x18 ^ state.x152;
		state.x152 = (~state.x54) & state.x152;
		state.x152 = state.x153 ^ state.x152;
		state.x130 = state.x18 ^ state.x62;
		state.x111 = state.x130 ^ state.x111;
		state.x130 = (~state.x54) & state.x18;
		state.x130 = state.x116 ^ state.x130;
		state.x130 = state.x38 | state.x130;
		state.x96 = state.x18 ^ state.x96;
		state.x116 = state.x62 & state.x18;
		state.x116 = state.x78 ^ state.x116;
		state.x116 = (~state.x116) & state.x54;
		state.x116 = state.x96 ^ state.x116;
		state.x116 = (~state.x38) & state.x116;
		state.x116 = state.x97 ^ state.x116;
		state.x18 = state.x62 & state.x18;
		// x97 is reassigned to x30 ^ x0 only after the x116 chain has read its earlier value, so
		// this reuse cannot move above that chain.
		state.x97 = state.x30 ^ state.x0;
		state.x18 = state.x97 ^ state.x18;
		state.x67 = state.x18 ^ state.x67;
		state.x67 = (~state.x38) & state.x67;
		state.x96 = state.x62 & state.x97;
		state.x96 = state.x78 ^ state.x96;
		state.x99 = (~state.x97) & state.x62;
		state.x99 = state.x78 ^ state.x99;
		// With the next line this gives x60 ^ (x60 & ~x30), which equals x60 & x30. For x60 = 1
		// and x30 = 0: 1, then 1 ^ 1 = 0. For both 1: 0, then 1 ^ 0 = 1. x78 is free to reuse
		// because its previous reads have all been done.
		state.x78 = (~state.x30) & state.x60;
		state.x78 = state.x60 ^ state.x78;
		state.x78 = state.x78 & state.x38;
		state.x78 = state.x30 ^ state.x78;
		state.x78 = (~state.x6) & state.x78;
		state.x78 = state.x30 ^ state.x78;
		// Lanes where x14 is 0 force x78 to 0 at this step.
		state.x78 = (~state.x78) & state.x14;
		// x147 = x0 & ~x30 is the mirror of x18 = x30 & ~x0; the two never overlap, and their OR
		// equals x30 ^ x0.
		state.x147 = (~state.x30) & state.x0;
		state.x144 = state.x147 & state.x62;
		state.x66 = (~state.x144) & state.x54;
		state.x66 = state.x64 ^ state.x66;
		state.x66 = state.x38 | state.x66;
		state.x66 = state.x111 ^ state.x66;
		state.x144 = state.x144 & state.x54;
		state.x144 = state.x99 ^ state.x144;
		state.x99 = state.x147 & state.x62;
		state.x99 = state.x97 ^ state.x99;
		state.x141 = state.x99 ^ state.x141;
		state.x141 = state.x38 | state.x141;
		// With the next line this gives x147 ^ (x147 & x62), which equals x147 & ~x62. It has to
		// be recomputed because x99 was changed in between.
		state.x99 = state.x147 & state.x62;
		state.x99 = state.x147 ^ state.x99;
		state.x99 = state.x99 & state.x54;
		state.x99 = state.x18 ^ state.x99;
		state.x130 = state.x99 ^ state.x130;
		// x46 selects per lane: where x46 is 0 this term is 0 and the XOR below passes x66 through
		// unchanged.
		state.x130 = state.x46 & state.x130;
		state.x130 = state.x66 ^ state.x130;
		// x121 takes in the result by XOR, and the next three lines immediately use the new value
		// to update x161 and x76 and to build x130 with x157.
		state.x121 = state.x130 ^ state.x121;
		state.x161 = state.x121 | state.x161;
		state.x76 = (~state.x121) & state.x76;
		state.x130 = state.x121 | state.x157;
		state.x66 = state.x147 & state.x54;
		state.x66 = state.x153 ^ state.x66;
		state.x66 = (~state.x38) & state.x66;
		state.x66 = state.x144 ^ state.x66;
		state.x66 = (~state.x66) & state.x46;
		state.x66 = state.x116 ^ state.x66;
		// x9 takes in the second x46-selected result; from here x9 is combined with x134, x115 and
		// x89 to update x137, x151, x164, x158 and x86 and to build other terms.
		state.x9 = state.x66 ^ state.x9;
		state.x66 = state.x9 & state.x134;
		// This and the next line compute the same value into x116 and x144 because each copy is
		// later XORed with a different term.
		state.x116 = (~state.x115) & state.x66;
		state.x144 = (~state.x115) & state.x66;
		state.x137 = state.x66 ^ state.x137;
		state.x66 = (~state.x134) & state.x9;
		// With the next line this gives x66 ^ (x66 & ~x115), which equals x66 & x115.
		state.x153 = (~state.x115) & state.x66;
		state.x153 = state.x66 ^ state.x153;
		state.x99 = state.x66 ^ state.x115;
		state.x18 = (~state.x99) & state.x89;
		state.x97 = state.x89 & state.x99;
		state.x97 = state.x137 ^ state.x97;
		state.x66 = state.x66 & state.x89;
		state.x66 = state.x153 ^ state.x66;
		state.x153 = state.x134 ^ state.x9;
		state.x137 = (~state.x89) & state.x153;
		state.x151 = state.x153 ^ state.x151;
		state.x111 = state.x89 & state.x151;
		state.x64 = (~state.x151) & state.x89;
		state.x64 = state.x9 ^ state.x64;
		// x74 = x134 | x9, so the next line gives x74 & ~x9, which equals x134 & ~x9.
		state.x74 = state.x134 | state.x9;
		state.x124 = (~state.x9) & state.x74;
		state.x143 = state.x89 | state.x124;
		state.x143 = state.x99 ^ state.x143;
		state.x164 = state.x124 ^ state.x164;
		state.x124 = state.x164 & state.x89;
		state.x124 = state.x9 ^ state.x124;
		state.x164 = state.x164 & state.x89;
		state.x116 = state.x74 ^ state.x116;
		state.x164 = state.x116 ^ state.x164;
		state.x86 = state.x74 ^ state.x86;
		state.x86 = (~state.x89) & state.x86;
		state.x116 = (~state.x115) & state.x9;
		state.x116 = state.x134 ^ state.x116;
		state.x116 = (~state.x89) & state.x116;
		state.x116 = state.x151 ^ state.x116;
		// Recomputes x134 & ~x9 because x124, which held it, has been overwritten since.
		state.x151 = (~state.x9) & state.x134;
		state.x144 = state.x151 ^ state.x144;
		state.x18 = state.x144 ^ state.x18;
		state.x144 = (~state.x115) & state.x151;
		state.x144 = state.x74 ^ state.x144;
		state.x111 = state.x144 ^ state.x111;
		state.x137 = state.x144 ^ state.x137;
		state.x151 = (~state.x115) & state.x151;
		state.x151 = state.x9 ^ state.x151;
		state.x158 = state.x151 ^ state.x158;
		// x151 is reused as scratch once its previous value has been XORed into x158.
		state.x151 = state.x9 ^ state.x115;
		state.x151 = state.x89 | state.x151;
		state.x151 = state.x153 ^ state.x151;
		state.x94 = state.x147 ^ state.x94;
		state.x94 = state.x54 & state.x94;
		state.x94 = state.x96 ^ state.x94;
		state.x67 = state.x94 ^ state.x67;
		// Builds x94 from x126 and x30 through a ~x38 mask and an OR with x6; x126 is then free to
		// be reassigned.
		state.x94 = state.x126 ^ state.x30;
		state.x94 = (~state.x38) & state.x94;
		state.x94 = state.x126 ^ state.x94;
		state.x94 = state.x6 | state.x94;
		state.x126 = (~state.x30) & state.x60;
		state.x65 = state.x126 ^ state.x65;
		state.x65 = state.x6 | state.x65;
		state.x96 = state.x126 & state.x38;
		state.x96 = state.x163 ^ state.x96;
		state.x96 = state.x6 | state.x96;
		state.x96 = state.x126 ^ state.x96;
		state.x96 = state.x14 & state.x96;
		state.x96 = state.x139 ^ state.x96;
		// x96 is completed by XOR with x33, and then, together with x41, x57 and x3, shapes a long
		// series of terms.
		state.x96 = state.x96 ^ state.x33;
		state.x164 = (~state.x96) & state.x164;
		state.x164 = state.x137 ^ state.x164;
		// x137 = x96 & ~x41. The next line takes x57 & x137 and the one after replaces x137 with
		// x137 ^ x57; in a lane with x96 = 1, x41 = 0 and x57 = 1, these give 1, and then 0 in
		// x137.
		state.x137 = (~state.x41) & state.x96;
		state.x139 = state.x57 & state.x137;
		state.x137 = state.x137 ^ state.x57;
		state.x13 = state.x137 ^ state.x13;
		state.x158 = state.x158 | state.x96;
		// x137 takes a new value, x41 | x96, which several of the following masks are built on.
		state.x137 = state.x41 | state.x96;
		state.x126 = (~state.x137) & state.x57;
		state.x126 = state.x96 ^ state.x126;
		state.x126 = state.x126 & state.x3;
		state.x163 = state.x57 & state.x137;
		state.x147 = (~state.x137) & state.x57;
		// Same AND-NOT form as (~a) & b, written with the operands in the other order: x3 & ~x147.
		state.x153 = state.x3 & ~(state.x147);
		state.x153 = state.x128 ^ state.x153;
		state.x128 = (~state.x96) & state.x137;
		state.x144 = state.x137 ^ state.x57;
		state.x74 = state.x3 | state.x144;
		state.x131 = state.x137 ^ state.x131;
		state.x126 = state.x131 ^ state.x126;
		state.x131 = state.x96 & state.x41;
		state.x99 = state.x3 | state.x131;
		state.x100 = state.x131 ^ state.x57;
		state.x100 = state.x100 ^ state.x3;
		state.x138 = (~state.x131) & state.x96;
		state.x139 = state.x138 ^ state.x139;
		state.x72 = state.x138 ^ state.x72;
		state.x72 = state.x3 | state.x72;
		state.x72 = state.x57 ^ state.x72;
		state.x150 = state.x138 ^ state.x150;
		state.x138 = (~state.x150) & state.x3;
		// x106 = x41 ^ x96 is masked with x57 twice below: first into x155, and again into x150
		// once x155 has changed.
		state.x106 = state.x41 ^ state.x96;
		state.x163 = state.x106 ^ state.x163;
		state.x163 = state.x3 | state.x163;
		state.x155 = state.x57 & state.x106;
		state.x155 = state.x131 ^ state.x155;
		state.x155 = (~state.x3) & state.x155;
		state.x155 = state.x150 ^ state.x155;
		state.x150 = state.x57 & state.x106;
		state.x150 = state.x128 ^ state.x150;
		state.x150 = (~state.x150) & state.x3;
		state.x106 = (~state.x106) & state.x57;
		state.x106 = state.x137 ^ state.x106;
		state.x106 = state.x3 | state.x106;
		state.x106 = state.x147 ^ state.x106;
		state.x79 = state.x96 ^ state.x79;
		state.x163 = state.x79 ^ state.x163;
		state.x127 = state.x79 ^ state.x127;
		state.x124 = state.x96 | state.x124;
		state.x124 = state.x66 ^ state.x124;
		// Each (~x96) & y in this run zeroes lanes where x96 is 1, so the XOR that follows fills
		// those lanes only from its other operand.
		state.x66 = (~state.x96) & state.x3;
		state.x66 = state.x139 ^ state.x66;
		state.x18 = (~state.x96) & state.x18;
		state.x18 = state.x97 ^ state.x18;
		state.x64 = (~state.x96) & state.x64;
		state.x64 = state.x151 ^ state.x64;
		state.x151 = (~state.x96) & state.x57;
		state.x151 = state.x96 ^ state.x151;
		state.x150 = state.x151 ^ state.x150;
		state.x151 = state.x3 | state.x151;
		state.x111 = (~state.x96) & state.x111;
		state.x111 = state.x116 ^ state.x111;
		state.x86 = state.x96 | state.x86;
		state.x86 = state.x143 ^ state.x86;
		// The XOR on the next line reads x59 before the line after it overwrites x59, so these two
		// lines must keep their order.
		state.x143 = (~state.x30) & state.x75;
		state.x143 = state.x59 ^ state.x143;
		state.x59 = state.x143 & state.x38;
		state.x71 = state.x143 ^ state.x71;
		state.x143 = (~state.x30) & state.x108;
		state.x143 = state.x160 ^ state.x143;
		state.x59 = state.x143 ^ state.x59;
		state.x59 = state.x6 | state.x59;
		state.x75 = (~state.x30) & state.x75;
		state.x75 = state.x108 ^ state.x75;
		state.x75 = state.x75 & state.x38;
		// x160 is reused as x30 ^ x62 once its earlier value has been read in the x143 chain.
		state.x160 = state.x30 ^ state.x62;
		state.x162 = state.x160 ^ state.x162;
		state.x141 = state.x162 ^ state.x141;
		state.x87 = state.x160 ^ state.x87;
		state.x114 = state.x87 ^ state.x114;
		state.x114 = (~state.x114) & state.x46;
		state.x114 = state.x67 ^ state.x114;
		// x11 takes in the x46-selected result by XOR.
		state.x11 = state.x114 ^ state.x11;
		// x30 | x60 is computed here and again below because x114 is altered by XOR on the next
		// line; a third copy later feeds x75.
		state.x114 = state.x30 | state.x60;
		state.x114 = state.x92 ^ state.x114;
		state.x69 = state.x114 ^ state.x69;
		state.x75 = state.x114 ^ state.x75;
		state.x59 = state.x75 ^ state.x59;
		state.x75 = state.x30 | state.x60;
		state.x75 = state.x22 ^ state.x75;
		state.x75 = (~state.x38) & state.x75;
		state.x75 = state.x6 | state.x75;
		state.x75 = state.x69 ^ state.x75;
		state.x75 = (~state.x75) & state.x14;
		state.x69 = state.x30 | state.x108;
		state.x69 = state.x38 & state.x69;
		state.x69 = state.x143 ^ state.x69;
		state.x94 = state.x69 ^ state.x94;
		state.x78 = state.x94 ^ state.x78;
		// x29 takes in the result of the x78 chain; from here x29 and x45 with x37 drive many of
		// the following terms.
		state.x29 = state.x78 ^ state.x29;
		state.x78 = state.x45 ^ state.x29;
		state.x95 = state.x29 | state.x95;
		state.x95 = state.x73 ^ state.x95;
		// This and the next line split the new x95 by x121: where x121 is 0, x73 gets x95 and x95
		// becomes 0; where x121 is 1, x73 becomes 0 and x95 becomes ~x95. Each half is then XORed
		// with x113.
		state.x73 = (~state.x121) & state.x95;
		state.x95 = (~state.x95) & state.x121;
		state.x113 = (~state.x29) & state.x113;
		state.x113 = state.x110 ^ state.x113;
		state.x73 = state.x113 ^ state.x73;
		state.x34 = state.x73 ^ state.x34;
		state.x95 = state.x113 ^ state.x95;
		state.x149 = state.x95 ^ state.x149;
		// The same split by x121 applied to x145, giving x85 and the new x145.
		state.x145 = (~state.x29) & state.x145;
		state.x145 = state.x85 ^ state.x145;
		state.x85 = (~state.x121) & state.x145;
		state.x145 = (~state.x145) & state.x121;
		state.x95 = (~state.x29) & state.x45;
		state.x113 = (~state.x37) & state.x95;
		state.x73 = (~state.x37) & state.x95;
		state.x110 = state.x45 & state.x29;
		// Equals x29 & ~(x45 & x29), that is x29 & ~x45.
		state.x94 = state.x29 & ~(state.x110);
		state.x69 = state.x37 | state.x94;
		// With the next line this gives (x29 | x45) & ~x29, which equals x45 & ~x29, the same
		// value as x95 above.
		state.x143 = state.x29 | state.x45;
		state.x143 = (~state.x29) & state.x143;
		state.x107 = state.x29 | state.x107;
		state.x107 = state.x120 ^ state.x107;
		state.x85 = state.x107 ^ state.x85;
		state.x62 = state.x85 ^ state.x62;
		state.x145 = state.x107 ^ state.x145;
		state.x52 = state.x145 ^ state.x52;
		state.x145 = (~state.x45) & state.x29;
		// The x68 chain, selected by x46, is folded into x61, which the following block combines
		// with x15, x23, x31, x7 and x39.
		state.x122 = state.x30 ^ state.x122;
		state.x68 = state.x122 ^ state.x68;
		state.x68 = (~state.x38) & state.x68;
		state.x68 = state.x152 ^ state.x68;
		state.x68 = state.x46 & state.x68;
		state.x68 = state.x141 ^ state.x68;
		state.x61 = state.x68 ^ state.x61;
		state.x68 = state.x31 | state.x61;
		// Both x141 and x152 get x15 & ~x61 because each is later XORed with a different term.
		state.x141 = (~state.x61) & state.x15;
		state.x152 = (~state.x61) & state.x15;
		state.x122 = state.x15 & state.x61;
		// Gives x31 & ~(x15 & x61).
		state.x122 = (~state.x122) & state.x31;
		state.x133 = state.x61 ^ state.x133;
		state.x107 = (~state.x23) & state.x61;
		state.x85 = state.x15 & state.x107;
		state.x120 = (~state.x107) & state.x61;
		state.x114 = (~state.x120) & state.x31;
		state.x92 = (~state.x107) & state.x15;
		state.x92 = state.x107 ^ state.x92;
		state.x67 = state.x61 & state.x23;
		state.x87 = state.x67 ^ state.x15;
		state.x68 = state.x87 ^ state.x68;
		state.x87 = state.x87 & state.x31;
		state.x160 = state.x15 & state.x61;
		state.x162 = (~state.x61) & state.x15;
		state.x162 = state.x162 & state.x31;
		state.x162 = state.x140 ^ state.x162;
		state.x162 = (~state.x162) & state.x7;
		state.x140 = (~state.x61) & state.x15;
		state.x140 = state.x107 ^ state.x140;
		state.x107 = state.x15 & state.x61;
		state.x107 = state.x67 ^ state.x107;
		state.x116 = state.x107 & state.x31;
		// With the next line this gives x107 ^ (x107 & ~x31), which equals x107 & x31, the same
		// value x116 just received.
		state.x97 = (~state.x31) & state.x107;
		state.x97 = state.x107 ^ state.x97;
		state.x97 = state.x97 & state.x7;
		state.x97 = state.x39 | state.x97;
		state.x107 = state.x15 & state.x61;
		state.x139 = (~state.x61) & state.x15;
		state.x139 = state.x67 ^ state.x139;
		state.x139 = state.x139 & state.x31;
		state.x139 = state.x133 ^ state.x139;
		state.x139 = state.x139 & state.x7;
		state.x133 = state.x23 ^ state.x61;
		state.x107 = state.x133 ^ state.x107;
		state.x107 = (~state.x31) & state.x107;
		state.x107 = state.x140 ^ state.x107;
		state.x67 = (~state.x133) & state.x15;
		state.x67 = state.x67 & state.x31;
		state.x141 = state.x133 ^ state.x141;
		state.x116 = state.x141 ^ state.x116;
		state.x116 = state.x116 & state.x7;
		state.x116 = state.x68 ^ state.x116;
		state.x87 = state.x133 ^ state.x87;
		state.x136 = state.x87 ^ state.x136;
		// Reads x110, which still holds x45 & x29 from above, giving x61 & ~x110.
		state.x87 = (~state.x110) & state.x61;
		state.x133 = (~state.x61) & state.x23;
		state.x68 = (~state.x133) & state.x31;
		state.x68 = state.x140 ^ state.x68;
		state.x68 = state.x7 & state.x68;
		state.x152 = state.x133 ^ state.x152;
		state.x140 = (~state.x152) & state.x31;
		state.x140 = state.x120 ^ state.x140;
		state.x68 = state.x140 ^ state.x68;
		state.x68 = (~state.x39) & state.x68;
		state.x68 = state.x116 ^ state.x68;
		// x50 takes in the selected result by XOR; x122 and x54 are updated the same way a few
		// lines below.
		state.x50 = state.x68 ^ state.x50;
		state.x152 = (~state.x152) & state.x31;
		state.x152 = state.x92 ^ state.x152;
		state.x162 = state.x152 ^ state.x162;
		state.x152 = state.x133 | state.x61;
		state.x160 = state.x152 ^ state.x160;
		state.x122 = state.x160 ^ state.x122;
		state.x122 = state.x7 & state.x122;
		state.x122 = state.x114 ^ state.x122;
		state.x122 = state.x122 | state.x39;
		state.x122 = state.x136 ^ state.x122;
		state.x122 = state.x122 ^ state.x28;
		state.x85 = state.x152 ^ state.x85;
		state.x67 = state.x85 ^ state.x67;
		state.x139 = state.x67 ^ state.x139;
		state.x139 = (~state.x39) & state.x139;
		state.x139 = state.x162 ^ state.x139;
		// x54 changes here; all earlier reads of x54 used its value from before the call, so
		// moving this update up would change those terms.
		state.x54 = state.x139 ^ state.x54;
		// With the next line this gives x133 ^ (x15 & x133), which equals x133 & ~x15.
		state.x139 = state.x15 & state.x133;
		state.x139 = state.x133 ^ state.x139;
		state.x139 = (~state.x139) & state.x7;
		state.x139 = state.x107 ^ state.x139;
		state.x97 = state.x139 ^ state.x97;
		state.x32 = state.x97 ^ state.x32;
		// Builds x108 from x30, x60, x38 and x6, then folds it through x75 into x55.
		state.x108 = (~state.x30) & state.x108;
		state.x108 = state.x60 ^ state.x108;
		state.x108 = state.x108 & state.x38;
		state.x108 = state.x6 | state.x108;
		state.x108 = state.x71 ^ state.x108;
		state.x75 = state.x108 ^ state.x75;
		state.x55 = state.x75 ^ state.x55;
		// This and the next line clear bits by x55: x48 keeps only lanes where x55 is 0, and x91
		// becomes x55 & ~x91.
		state.x48 = (~state.x55) & state.x48;
		state.x91 = state.x55 & ~(state.x91);
		state.x75 = state.x30 | state.x60;
		state.x75 = (~state.x75) & state.x38;
		state.x65 = state.x75 ^ state.x65;
		state.x65 = state.x14 & state.x65;
		state.x65 = state.x59 ^ state.x65;
		// x51 takes in the x14-masked result; the block below combines x51 with x5, x27 and x121
		// and updates x142, x76 and x161.
		state.x51 = state.x65 ^ state.x51;
		state.x142 = state.x51 ^ state.x142;
		state.x65 = state.x5 | state.x51;
		state.x59 = state.x27 | state.x65;
		state.x59 = state.x121 | state.x59;
		state.x65 = state.x27 | state.x65;
		// x75 = x51 & ~x5 here; x67 = x5 ^ x51 and a later x75 = x5 & ~x51 cover the other lanes.
		state.x75 = (~state.x5) & state.x51;
		state.x108 = (~state.x27) & state.x75;
		state.x71 = (~state.x121) & state.x75;
		state.x97 = state.x75 ^ state.x27;
		state.x97 = state.x97 ^ state.x121;
		state.x139 = (~state.x75) & state.x51;
		state.x107 = state.x121 | state.x139;
		state.x107 = state.x51 ^ state.x107;
		state.x133 = state.x139 ^ state.x27;
		state.x133 = (~state.x121) & state.x133;
		state.x133 = state.x157 ^ state.x133;
		state.x65 = state.x139 ^ state.x65;
		state.x65 = (~state.x121) & state.x65;
		state.x65 = state.x51 ^ state.x65;
		state.x139 = (~state.x27) & state.x75;
		state.x157 = state.x27 | state.x75;
		state.x76 = state.x157 ^ state.x76;
		state.x157 = (~state.x27) & state.x51;
		state.x162 = state.x51 & state.x5;
		state.x67 = state.x5 ^ state.x51;
		state.x85 = (~state.x27) & state.x67;
		state.x85 = state.x162 ^ state.x85;
		state.x161 = state.x85 ^ state.x161;
		state.x85 = (~state.x27) & state.x67;
		state.x85 = state.x75 ^ state.x85;
		state.x157 = state.x67 ^ state.x157;
		state.x157 = state.x121 | state.x157;
		state.x75 = (~state.x51) & state.x5;
		state.x162 = state.x27 | state.x75;
		state.x162 = state.x67 ^ state.x162;
		state.x157 = state.x162 ^ state.x157;
		state.x162 = state.x27 | state.x75;
		state.x162 = state.x5 ^ state.x162;
		state.x152 = state.x121 | state.x162;
		state.x71 = state.x162 ^ state.x71;
		state.x162 = state.x75 | state.x51;
		// (~x27) & x162 is computed three times in a row because each copy goes into a different
		// chain: x130 and x59, x152, and x136.
		state.x136 = (~state.x27) & state.x162;
		state.x130 = state.x136 ^ state.x130;
		state.x59 = state.x136 ^ state.x59;
		state.x136 = (~state.x27) & state.x162;
		state.x136 = state.x51 ^ state.x136;
		state.x152 = state.x136 ^ state.x152;
		state.x136 = (~state.x27) & state.x162;
		state.x136 = state.x67 ^ state.x136;
		state.x136 = state.x121 | state.x136;
		state.x139 = state.x162 ^ state.x139;
		state.x136 = state.x139 ^ state.x136;
		state.x139 = (~state.x27) & state.x75;
		state.x139 = state.x67 ^ state.x139;
		state.x139 = state.x121 | state.x139;
		state.x139 = state.x142 ^ state.x139;
		state.x108 = state.x75 ^ state.x108;
		state.x108 = state.x108 ^ state.x121;
		// A group of updates that draws on x17, x1, x25, x33, x63 and x103 and builds the value
		// XORed into x12.
		state.x1 = state.x17 & ~(state.x1);
		state.x25 = state.x1 & ~(state.x25);
		state.x25 = state.x33 & ~(state.x25);
		state.x80 = state.x25 ^ state.x80;
		state.x80 = state.x80 | state.x63;
		state.x80 = state.x103 ^ state.x80;
		state.x12 = state.x80 ^ state.x12;
		state.x80 = state.x12 & ~(state.x101);
		state.x80 = (~state.x36) & state.x80;
		state.x103 = state.x12 & state.x4;
		state.x103 = state.x20 ^ state.x103;
		state.x25 = state.x4 ^ state.x12;
		// With the next line this gives x112 ^ (x12 & ~x112), which equals x12 | x112.
		state.x33 = state.x12 & ~(state.x112);
		state.x33 = state.x112 ^ state.x33;
		state.x33 = state.x33 | state.x36;
		state.x1 = state.x12 & state.x4;
		state.x1 = state.x70 ^ state.x1;
		state.x70 = state.x12 & ~(state.x146);
		state.x70 = state.x112 ^ state.x70;
		state.x17 = state.x70 | state.x36;
		state.x17 = state.x25 ^ state.x17;
		state.x70 = state.x70 | state.x36;
		state.x70 = state.x1 ^ state.x70;
		state.x70 = state.x28 | state.x70;
		state.x1 = state.x12 & ~(state.x20);
		state.x1 = state.x98 ^ state.x1;
		state.x33 = state.x1 ^ state.x33;
		state.x104 = state.x12 & state.x104;
		state.x104 = state.x36 | state.x104;
		state.x1 = state.x12 & ~(state.x4);
		state.x1 = state.x146 ^ state.x1;
		state.x104 = state.x1 ^ state.x104;
		state.x70 = state.x104 ^ state.x70;
		state.x129 = state.x12 & ~(state.x129);
		state.x129 = state.x101 ^ state.x129;
		state.x80 = state.x129 ^ state.x80;
		state.x129 = state.x12 & ~(state.x146);
		state.x129 = (~state.x36) & state.x129;
		state.x129 = state.x103 ^ state.x129;
		state.x129 = (~state.x28) & state.x129;
		state.x129 = state.x17 ^ state.x129;
		state.x146 = state.x12 & state.x146;
		state.x146 = state.x112 ^ state.x146;
		state.x77 = state.x146 ^ state.x77;
		state.x77 = state.x28 | state.x77;
		state.x77 = state.x33 ^ state.x77;
		// The x58-masked result is folded into x63, which the next block combines with x31, x39,
		// x55, x47 and x89.
		state.x33 = (~state.x77) & state.x58;
		state.x33 = state.x70 ^ state.x33;
		state.x63 = state.x33 ^ state.x63;
		state.x33 = state.x31 & ~(state.x63);
		state.x112 = state.x39 & ~(state.x33);
		state.x17 = state.x33 ^ state.x39;
		state.x17 = (~state.x55) & state.x17;
		state.x103 = state.x39 & state.x33;
		state.x103 = (~state.x55) & state.x103;
		state.x103 = state.x33 ^ state.x103;
		state.x101 = state.x31 & ~(state.x33);
		state.x104 = state.x39 & ~(state.x101);
		state.x104 = state.x101 ^ state.x104;
		state.x101 = state.x39 & ~(state.x101);
		state.x101 = state.x55 | state.x101;
		state.x1 = state.x39 & ~(state.x33);
		// x98 = x63 ^ x31 serves several times below, as a mask and as an XOR term.
		state.x98 = state.x63 ^ state.x31;
		state.x25 = state.x39 & state.x98;
		state.x25 = state.x33 ^ state.x25;
		state.x142 = state.x39 & state.x98;
		state.x67 = state.x98 ^ state.x39;
		state.x67 = state.x67 & ~(state.x55);
		state.x112 = state.x98 ^ state.x112;
		state.x101 = state.x112 ^ state.x101;
		state.x98 = state.x39 & ~(state.x98);
		state.x98 = state.x33 ^ state.x98;
		state.x48 = state.x98 ^ state.x48;
		state.x48 = (~state.x48) & state.x47;
		state.x98 = state.x63 & state.x31;
		state.x98 = state.x39 & state.x98;
		state.x98 = state.x31 ^ state.x98;
		state.x98 = state.x55 | state.x98;
		state.x33 = state.x39 & ~(state.x63);
		state.x98 = state.x33 ^ state.x98;
		state.x124 = state.x63 & ~(state.x124);
		state.x124 = state.x64 ^ state.x124;
		state.x12 = state.x124 ^ state.x12;
		state.x164 = (~state.x63) & state.x164;
		state.x164 = state.x86 ^ state.x164;
		// x30 changes here; every earlier step read its value from the start of the call, and the
		// steps after this read the new one, so this line cannot move.
		state.x30 = state.x164 ^ state.x30;
		state.x164 = state.x63 | state.x31;
		state.x118 = state.x164 ^ state.x118;
		state.x124 = state.x55 & ~(state.x118);
		state.x124 = state.x104 ^ state.x124;
		state.x124 = state.x47 & ~(state.x124);
		state.x118 = state.x55 | state.x118;
		state.x64 = state.x55 & ~(state.x164);
		state.x64 = state.x112 ^ state.x64;
		state.x64 = state.x47 & state.x64;
		state.x112 = state.x39 & state.x63;
		state.x111 = (~state.x111) & state.x63;
		state.x111 = state.x86 ^ state.x111;
		// x26 takes in the result; x50 and x34 are combined with it right away.
		state.x26 = state.x111 ^ state.x26;
		state.x111 = state.x50 & state.x26;
		state.x86 = state.x34 ^ state.x26;
		state.x33 = state.x34 & state.x26;
		state.x162 = state.x34 & ~(state.x26);
		// x26 | (x34 & ~x26) equals x26 | x34, the same value x92 receives two lines down; the two
		// copies are changed differently later.
		state.x114 = state.x26 | state.x162;
		state.x160 = state.x26 & ~(state.x34);
		state.x92 = state.x26 | state.x34;
		state.x68 = state.x39 & ~(state.x63);
		state.x68 = state.x63 ^ state.x68;
		state.x116 = (~state.x55) & state.x68;
		state.x158 = state.x63 & state.x158;
		state.x158 = state.x18 ^ state.x158;
		state.x40 = state.x158 ^ state.x40;
		state.x123 = state.x63 ^ state.x123;
		state.x91 = state.x123 ^ state.x91;
		state.x67 = state.x123 ^ state.x67;
		state.x67 = state.x47 & state.x67;
		state.x67 = state.x91 ^ state.x67;
		state.x91 = (~state.x31) & state.x63;
		state.x142 = state.x91 ^ state.x142;
		state.x17 = state.x142 ^ state.x17;
		state.x48 = state.x17 ^ state.x48;
		state.x125 = state.x91 ^ state.x125;
		state.x125 = (~state.x55) & state.x125;
		state.x125 = state.x25 ^ state.x125;
		state.x125 = state.x47 & state.x125;
		state.x125 = state.x103 ^ state.x125;
		state.x125 = state.x89 | state.x125;
		state.x112 = state.x91 ^ state.x112;
		state.x112 = state.x47 & ~(state.x112);
		state.x112 = state.x101 ^ state.x112;
		state.x125 = state.x112 ^ state.x125;
		// x8 takes in the x89-selected result.
		state.x8 = state.x125 ^ state.x8;
		state.x125 = state.x39 & state.x91;
		state.x125 = state.x91 ^ state.x125;
		state.x125 = (~state.x55) & state.x125;
		state.x125 = state.x164 ^ state.x125;
		state.x124 = state.x125 ^ state.x124;
		state.x124 = (~state.x89) & state.x124;
		state.x124 = state.x48 ^ state.x124;
		state.x124 = state.x124 ^ state.x58;
		state.x1 = state.x91 ^ state.x1;
		state.x116 = state.x1 ^ state.x116;
		state.x64 = state.x116 ^ state.x64;
		state.x91 = state.x31 | state.x91;
		state.x116 = state.x91 ^ state.x39;
		state.x116 = (~state.x55) & state.x116;
		state.x116 = state.x68 ^ state.x116;
		state.x116 = state.x47 & ~(state.x116);
		state.x116 = state.x98 ^ state.x116;
		state.x116 = state.x89 | state.x116;
		state.x116 = state.x67 ^ state.x116;
		// x60 changes here; together with the new x30 it feeds the terms just below, and x60 &
		// ~x30 is stored three times because each copy is changed differently.
		state.x60 = state.x116 ^ state.x60;
		// With the next line this gives x60 ^ (x30 | x60), which equals x30 & ~x60.
		state.x116 = state.x30 | state.x60;
		state.x116 = state.x60 ^ state.x116;
		state.x67 = state.x60 & ~(state.x30);
		state.x98 = state.x60 & ~(state.x122);
		state.x68 = state.x60 & ~(state.x30);
		state.x1 = state.x30 | state.x60;
		state.x48 = state.x60 & ~(state.x30);
		state.x91 = state.x39 & state.x91;
		state.x91 = state.x164 ^ state.x91;
		state.x118 = state.x91 ^ state.x118;
		state.x118 = state.x47 & state.x118;
		state.x91 = state.x55 | state.x91;
		state.x91 = state.x104 ^ state.x91;
		state.x118 = state.x91 ^ state.x118;
		state.x118 = (~state.x89) & state.x118;
		state.x118 = state.x64 ^ state.x118;
		// x10 takes in the result of the x118 chain.
		state.x10 = state.x118 ^ state.x10;
		state.x77 = (~state.x58) & state.x77;
		state.x77 = state.x70 ^ state.x77;
		// x53 takes in the x58-masked result; x53 is then combined with x29, x45, x37, x61 and x7.
		state.x53 = state.x77 ^ state.x53;
		state.x77 = state.x29 ^ state.x53;
		state.x77 = (~state.x37) & state.x77;
		state.x70 = state.x53 & state.x110;
		state.x70 = (~state.x37) & state.x70;
		state.x118 = state.x53 & state.x145;
		state.x118 = state.x78 ^ state.x118;
		state.x118 = (~state.x37) & state.x118;
		state.x64 = state.x53 & state.x78;
		state.x64 = state.x78 ^ state.x64;
		state.x91 = (~state.x29) & state.x53;
		state.x91 = state.x91 & state.x37;
		state.x104 = (~state.x45) & state.x53;
		state.x113 = state.x104 ^ state.x113;
		state.x113 = state.x61 & state.x113;
		state.x104 = (~state.x45) & state.x53;
		state.x104 = state.x94 ^ state.x104;
		state.x118 = state.x104 ^ state.x118;
		state.x113 = state.x118 ^ state.x113;
		state.x113 = state.x113 | state.x7;
		state.x118 = state.x95 ^ state.x53;
		state.x118 = state.x118 ^ state.x37;
		state.x104 = (~state.x29) & state.x53;
		// Equals x29 ^ (x53 & ~x29), that is x29 | x53.
		state.x104 = state.x29 ^ state.x104;
		state.x164 = (~state.x37) & state.x104;
		state.x164 = state.x78 ^ state.x164;
		state.x104 = state.x37 | state.x104;
		state.x104 = state.x53 ^ state.x104;
		state.x104 = state.x61 & state.x104;
		state.x104 = state.x164 ^ state.x104;
		state.x113 = state.x104 ^ state.x113;
		// x2 takes in the result; the following lines build masks from it with x149, x162, x86,
		// x160 and x10.
		state.x2 = state.x113 ^ state.x2;
		state.x113 = state.x2 & ~(state.x149);
		state.x104 = (~state.x149) & state.x2;
		state.x164 = state.x162 & state.x2;
		state.x164 = state.x10 | state.x164;
		// With the next line this gives x2 ^ (x2 & ~x149), which equals x2 & x149.
		state.x125 = state.x2 & ~(state.x149);
		state.x125 = state.x2 ^ state.x125;
		state.x112 = (~state.x2) & state.x86;
		state.x101 = state.x2 & ~(state.x160);
		state.x101 = (~state.x10) & state.x101;
		state.x103 = (~state.x29) & state.x53;
		state.x103 = state.x110 ^ state.x103;
		state.x73 = state.x103 ^ state.x73;
		state.x73 = state.x61 & state.x73;
		state.x103 = state.x53 & state.x110;
		state.x103 = state.x78 ^ state.x103;
		state.x25 = state.x53 & state.x45;
		state.x91 = state.x25 ^ state.x91;
		state.x91 = state.x61 & state.x91;
		state.x91 = state.x70 ^ state.x91;
		state.x91 = state.x91 | state.x7;
		state.x25 = state.x37 | state.x25;
		state.x25 = state.x64 ^ state.x25;
		state.x73 = state.x25 ^ state.x73;
		state.x95 = state.x53 & state.x95;
		state.x95 = state.x29 ^ state.x95;
		state.x69 = state.x95 ^ state.x69;
		state.x69 = state.x61 & ~(state.x69);
		state.x145 = state.x145 ^ state.x53;
		state.x95 = (~state.x110) & state.x53;
		state.x95 = state.x143 ^ state.x95;
		state.x95 = (~state.x95) & state.x37;
		state.x95 = state.x103 ^ state.x95;
		state.x87 = state.x95 ^ state.x87;
		state.x91 = state.x87 ^ state.x91;
		// x4 takes in the result; the block below builds terms from x4, x26 and x50.
		state.x4 = state.x91 ^ state.x4;
		state.x91 = state.x12 & state.x4;
		state.x87 = state.x4 & state.x26;
		state.x95 = state.x50 & state.x87;
		state.x111 = state.x87 ^ state.x111;
		state.x143 = (~state.x26) & state.x4;
		state.x25 = state.x4 & ~(state.x143);
		state.x64 = state.x50 & ~(state.x25);
		state.x70 = state.x50 & ~(state.x143);
		state.x17 = state.x50 & state.x143;
		state.x142 = state.x50 & state.x143;
		state.x123 = state.x50 & state.x143;
		state.x123 = state.x26 ^ state.x123;
		state.x95 = state.x143 ^ state.x95;
		state.x158 = state.x50 & state.x143;
		state.x143 = (~state.x143) & state.x50;
		state.x143 = state.x26 ^ state.x143;
		state.x18 = (~state.x4) & state.x50;
		// Equals x4 ^ (x50 & ~x4), that is x4 | x50.
		state.x18 = state.x4 ^ state.x18;
		state.x140 = state.x26 ^ state.x4;
		state.x70 = state.x140 ^ state.x70;
		state.x120 = (~state.x140) & state.x50;
		state.x120 = state.x87 ^ state.x120;
		state.x87 = state.x50 & state.x140;
		state.x87 = state.x25 ^ state.x87;
		state.x25 = state.x26 | state.x4;
		state.x158 = state.x25 ^ state.x158;
		state.x64 = state.x25 ^ state.x64;
		state.x141 = (~state.x4) & state.x50;
		state.x141 = state.x140 ^ state.x141;
		state.x79 = (~state.x4) & state.x50;
		state.x79 = state.x25 ^ state.x79;
		state.x25 = (~state.x4) & state.x26;
		state.x147 = state.x50 & state.x25;
		state.x142 = state.x25 ^ state.x142;
		state.x137 = state.x25 | state.x4;
		state.x128 = state.x50 & state.x137;
		state.x128 = state.x140 ^ state.x128;
		state.x131 = state.x50 & state.x137;
		state.x131 = state.x26 ^ state.x131;
		state.x154 = (~state.x94) & state.x53;
		state.x154 = state.x78 ^ state.x154;
		state.x154 = state.x37 | state.x154;
		state.x154 = state.x103 ^ state.x154;
		state.x69 = state.x154 ^ state.x69;
		state.x69 = state.x69 & ~(state.x7);
		state.x69 = state.x73 ^ state.x69;
		// x16 takes in the x7-masked result; with x32 it yields x32 | x16, x16 & ~x32, x32 ^ x16
		// and x16 & x32.
		state.x16 = state.x69 ^ state.x16;
		state.x69 = (~state.x32) & state.x16;
		state.x69 = state.x32 ^ state.x69;
		state.x73 = (~state.x32) & state.x16;
		state.x154 = state.x32 ^ state.x16;
		state.x103 = state.x16 & state.x32;
		state.x94 = (~state.x94) & state.x53;
		state.x94 = state.x110 ^ state.x94;
		state.x77 = state.x94 ^ state.x77;
		state.x94 = (~state.x77) & state.x61;
		state.x94 = state.x118 ^ state.x94;
		state.x77 = state.x61 & state.x77;
		state.x118 = state.x45 ^ state.x53;
		state.x118 = (~state.x37) & state.x118;
		state.x118 = state.x145 ^ state.x118;
		state.x77 = state.x118 ^ state.x77;
		state.x77 = state.x77 & ~(state.x7);
		state.x77 = state.x94 ^ state.x77;
		// x22 takes in the result; the next lines combine it with x60 and x30 into a set of
		// related terms.
		state.x22 = state.x77 ^ state.x22;
		state.x77 = state.x60 | state.x22;
		state.x48 = state.x77 ^ state.x48;
		state.x94 = (~state.x60) & state.x77;
		state.x94 = state.x30 | state.x94;
		state.x118 = state.x60 & state.x22;
		state.x145 = state.x30 | state.x118;
		state.x145 = state.x77 ^ state.x145;
		state.x110 = state.x30 | state.x118;
		state.x78 = (~state.x118) & state.x60;
		state.x132 = state.x78 ^ state.x30;
		state.x68 = state.x22 ^ state.x68;
		state.x82 = state.x60 ^ state.x22;
		state.x81 = state.x30 | state.x82;
		state.x81 = state.x118 ^ state.x81;
		state.x102 = (~state.x30) & state.x82;
		state.x102 = state.x77 ^ state.x102;
		state.x77 = (~state.x60) & state.x22;
		state.x110 = state.x77 ^ state.x110;
		state.x56 = (~state.x30) & state.x77;
		state.x56 = state.x60 ^ state.x56;
		state.x119 = (~state.x30) & state.x77;
		state.x77 = (~state.x30) & state.x77;
		state.x77 = state.x82 ^ state.x77;
		state.x88 = state.x146 ^ state.x88;
		state.x88 = state.x28 | state.x88;
		state.x88 = state.x80 ^ state.x88;
		state.x80 = state.x58 & ~(state.x88);
		state.x80 = state.x129 ^ state.x80;
		// x49 takes in the x58-masked result and then acts as an OR or AND-NOT mask on several
		// values built earlier.
		state.x49 = state.x80 ^ state.x49;
		state.x138 = state.x49 | state.x138;
		state.x138 = state.x99 ^ state.x138;
		state.x138 = state.x134 | state.x138;
		state.x72 = state.x49 | state.x72;
		state.x72 = state.x127 ^ state.x72;
		state.x150 = state.x49 | state.x150;
		state.x150 = state.x66 ^ state.x150;
		state.x150 = (~state.x134) & state.x150;
		state.x144 = (~state.x49) & state.x144;
		state.x144 = state.x100 ^ state.x144;
		state.x74 = state.x49 | state.x74;
		state.x74 = state.x106 ^ state.x74;
		state.x74 = state.x134 | state.x74;
		state.x74 = state.x144 ^ state.x74;
		// x14 changes here; its earlier uses as a mask all saw its value from the start of the
		// call.
		state.x14 = state.x74 ^ state.x14;
		state.x74 = state.x14 | state.x30;
		state.x144 = state.x1 & ~(state.x14);
		state.x155 = state.x49 | state.x155;
		state.x155 = state.x163 ^ state.x155;
		state.x138 = state.x155 ^ state.x138;
		// x0 changes here; several of the following lines store the same x54 & ~x0 into different
		// fields so that each copy can be changed on its own.
		state.x0 = state.x138 ^ state.x0;
		state.x138 = (~state.x0) & state.x32;
		state.x138 = (~state.x138) & state.x8;
		state.x155 = (~state.x0) & state.x54;
		state.x163 = (~state.x0) & state.x54;
		state.x106 = state.x54 & state.x0;
		state.x100 = state.x54 & state.x0;
		state.x100 = (~state.x100) & state.x30;
		state.x66 = (~state.x0) & state.x54;
		state.x73 = state.x0 & state.x73;
		state.x154 = (~state.x0) & state.x154;
		state.x127 = (~state.x0) & state.x54;
		state.x127 = state.x127 & state.x30;
		state.x99 = (~state.x0) & state.x54;
		state.x13 = (~state.x49) & state.x13;
		state.x13 = state.x153 ^ state.x13;
		state.x13 = state.x134 | state.x13;
		state.x13 = state.x72 ^ state.x13;
		state.x36 = state.x13 ^ state.x36;
		state.x151 = (~state.x49) & state.x151;
		state.x151 = state.x126 ^ state.x151;
		state.x150 = state.x151 ^ state.x150;
		// x105 takes in the result; the block below builds terms from x105, x34, x160, x2 and x10.
		// x105 & x34 is computed three times because each copy is changed differently.
		state.x105 = state.x150 ^ state.x105;
		state.x150 = state.x105 & state.x160;
		state.x150 = (~state.x2) & state.x150;
		state.x151 = state.x160 ^ state.x105;
		state.x151 = state.x2 | state.x151;
		state.x126 = state.x105 & state.x34;
		state.x126 = state.x33 ^ state.x126;
		state.x33 = (~state.x2) & state.x126;
		state.x13 = state.x105 & state.x114;
		state.x13 = state.x2 | state.x13;
		state.x72 = state.x105 & ~(state.x92);
		state.x72 = state.x86 ^ state.x72;
		state.x112 = state.x72 ^ state.x112;
		state.x112 = (~state.x10) & state.x112;
		state.x112 = state.x150 ^ state.x112;
		state.x150 = (~state.x34) & state.x105;
		state.x150 = state.x86 ^ state.x150;
		state.x13 = state.x150 ^ state.x13;
		state.x150 = state.x105 & state.x34;
		state.x150 = state.x34 ^ state.x150;
		state.x150 = state.x2 | state.x150;
		state.x162 = state.x105 & state.x162;
		state.x151 = state.x162 ^ state.x151;
		state.x151 = state.x151 | state.x10;
		state.x162 = state.x105 & state.x34;
		state.x162 = state.x160 ^ state.x162;
		state.x162 = (~state.x2) & state.x162;
		state.x162 = state.x126 ^ state.x162;
		state.x162 = (~state.x10) & state.x162;
		state.x162 = state.x13 ^ state.x162;
		state.x13 = state.x2 | state.x105;
		state.x13 = state.x10 & state.x13;
		state.x126 = (~state.x86) & state.x105;
		state.x126 = state.x34 ^ state.x126;
		state.x153 = state.x2 | state.x126;
		state.x80 = (~state.x34) & state.x105;
		state.x80 = state.x2 | state.x80;
		state.x80 = state.x126 ^ state.x80;
		state.x92 = (~state.x92) & state.x105;
		state.x92 = state.x160 ^ state.x92;
		state.x126 = state.x105 & state.x160;
		state.x126 = state.x26 ^ state.x126;
		state.x126 = state.x2 | state.x126;
		state.x126 = state.x72 ^ state.x126;
		state.x101 = state.x126 ^ state.x101;
		state.x126 = (~state.x26) & state.x105;
		state.x126 = state.x86 ^ state.x126;
		state.x150 = state.x126 ^ state.x150;
		state.x13 = state.x150 ^ state.x13;
		state.x150 = state.x10 | state.x150;
		state.x150 = state.x80 ^ state.x150;
		state.x33 = state.x126 ^ state.x33;
		state.x33 = state.x33 | state.x10;
		state.x33 = state.x92 ^ state.x33;
		state.x92 = (~state.x160) & state.x105;
		state.x92 = state.x34 ^ state.x92;
		state.x92 = (~state.x2) & state.x92;
		state.x151 = state.x92 ^ state.x151;
		state.x114 = state.x105 & state.x114;
		state.x114 = state.x160 ^ state.x114;
		state.x153 = state.x114 ^ state.x153;
		state.x164 = state.x153 ^ state.x164;
		// Gives x88 & ~x58, which after XOR with x129 is folded into x35.
		state.x58 = (~state.x58) & state.x88;
		state.x58 = state.x129 ^ state.x58;
		state.x35 = state.x58 ^ state.x35;
		state.x161 = state.x35 | state.x161;
		state.x161 = state.x133 ^ state.x161;
		state.x161 = state.x161 & state.x43;
		state.x65 = state.x65 & ~(state.x35);
		state.x65 = state.x108 ^ state.x65;
		state.x75 = state.x35 | state.x75;
		state.x75 = state.x97 ^ state.x75;
		state.x97 = (~state.x35) & state.x19;
		// With the previous line this gives x19 & ~(x19 & ~x35), which equals x19 & x35.
		state.x108 = state.x19 & ~(state.x97);
		state.x133 = state.x3 | state.x108;
		state.x58 = state.x27 | state.x108;
		state.x108 = state.x27 | state.x108;
		state.x108 = state.x57 & state.x108;
		// With the next line this gives x97 ^ (x97 & ~x27), which equals x97 & x27.
		state.x129 = (~state.x27) & state.x97;
		state.x129 = state.x97 ^ state.x129;
		state.x129 = state.x57 & state.x129;
		state.x157 = state.x157 & ~(state.x35);
		state.x157 = state.x152 ^ state.x157;
		state.x161 = state.x157 ^ state.x161;
		// x6 changes here; its earlier uses as a mask saw its value from the start of the call.
		state.x6 = state.x161 ^ state.x6;
		state.x161 = state.x6 | state.x122;
		// With the previous line this gives x122 ^ (x6 | x122), which equals x6 & ~x122; the next
		// two lines mask it with x60 into two separate fields.
		state.x161 = state.x122 ^ state.x161;
		state.x157 = state.x161 & state.x60;
		state.x161 = state.x161 & state.x60;
		state.x152 = (~state.x6) & state.x60;
		state.x152 = state.x52 & ~(state.x152);
		state.x88 = state.x6 | state.x122;
		state.x153 = state.x88 & ~(state.x60);
		state.x88 = state.x60 | state.x88;
		state.x114 = state.x35 ^ state.x27;
		state.x114 = state.x57 & state.x114;
		state.x160 = (~state.x27) & state.x35;
		state.x160 = state.x19 ^ state.x160;
		state.x160 = state.x57 & ~(state.x160);
		state.x160 = state.x19 ^ state.x160;
		state.x160 = state.x3 | state.x160;
		state.x160 = state.x129 ^ state.x160;
		state.x160 = state.x160 & ~(state.x11);
		state.x130 = state.x35 | state.x130;
		state.x130 = state.x59 ^ state.x130;
		state.x130 = state.x43 & ~(state.x130);
		state.x130 = state.x65 ^ state.x130;
		// x135 takes in the result and then masks several values by AND-NOT, whose XORs update
		// x39, x45 and x134.
		state.x135 = state.x130 ^ state.x135;
		state.x151 = state.x151 & ~(state.x135);
		state.x151 = state.x13 ^ state.x151;
		state.x39 = state.x151 ^ state.x39;
		state.x101 = state.x101 & ~(state.x135);
		state.x101 = state.x164 ^ state.x101;
		state.x45 = state.x101 ^ state.x45;
		state.x101 = state.x2 & ~(state.x135);
		state.x112 = state.x135 | state.x112;
		state.x112 = state.x162 ^ state.x112;
		state.x134 = state.x112 ^ state.x134;
		state.x33 = state.x135 | state.x33;
		state.x33 = state.x150 ^ state.x33;
		state.x33 = state.x33 ^ state.x43;
		state.x125 = state.x125 & ~(state.x135);
		state.x76 = state.x35 | state.x76;
		state.x76 = state.x107 ^ state.x76;
		state.x76 = state.x76 & state.x43;
		state.x107 = state.x35 ^ state.x19;
		state.x159 = state.x107 ^ state.x159;
		state.x150 = state.x159 ^ state.x57;
		state.x159 = state.x57 | state.x159;
		// x112 = x35 & ~x19, the counterpart of the x19 & x35 value above.
		state.x112 = (~state.x19) & state.x35;
		state.x162 = state.x112 ^ state.x27;
		state.x162 = state.x162 ^ state.x57;
		state.x93 = state.x112 ^ state.x93;
		state.x108 = state.x93 ^ state.x108;
		state.x108 = state.x108 & ~(state.x3);
		state.x164 = state.x112 & ~(state.x27);
		state.x151 = (~state.x27) & state.x112;
		state.x151 = state.x97 ^ state.x151;
		state.x58 = state.x112 ^ state.x58;
		state.x13 = state.x57 & ~(state.x58);
		state.x13 = state.x151 ^ state.x13;
		state.x108 = state.x13 ^ state.x108;
		state.x58 = state.x57 & state.x58;
		// x13 receives x35 & ~x27, is replaced by its XOR with x97, and is recomputed four lines
		// down, because that replacement is read in between.
		state.x13 = (~state.x27) & state.x35;
		state.x13 = state.x97 ^ state.x13;
		state.x114 = state.x13 ^ state.x114;
		state.x114 = state.x114 & ~(state.x3);
		state.x13 = (~state.x27) & state.x35;
		state.x13 = state.x57 & ~(state.x13);
		// The last steps leave x130 set to (x27 | x35) ^ x97 ORed with x57, and it stays in the
		// state after transform returns.
		state.x151 = state.x27 | state.x35;
		state.x151 = state.x97 ^ state.x151;
		state.x130 = state.x151 | state.x57;
	}
}
