package unnamed;

/**
 * Constants of the editor's tool lists.
 */
public class ToolConstants {

    // One swatch per entry of the filter list (33 filters, the first is the original image).
    public static final int[] swatchColors = {0xFFFFFFFF, 0xFFFFE4C4, 0xFFFFDAB9, 0xFFFFC0CB, 0xFFFFB6C1,
            0xFFFFA07A, 0xFFFF8C69, 0xFFFF7F50, 0xFFF4A460, 0xFFDEB887, 0xFFD2B48C, 0xFFBC8F8F, 0xFFC0C0C0,
            0xFFA9A9A9, 0xFF808080, 0xFF708090, 0xFFB0C4DE, 0xFFADD8E6, 0xFF87CEEB, 0xFF6495ED, 0xFF4682B4,
            0xFF5F9EA0, 0xFF20B2AA, 0xFF66CDAA, 0xFF8FBC8F, 0xFF9ACD32, 0xFFBDB76B, 0xFFF0E68C, 0xFFFFD700,
            0xFFDAA520, 0xFFD8BFD8, 0xFFDDA0DD, 0xFFBA55D3};
}
