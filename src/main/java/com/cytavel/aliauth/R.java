package com.cytavel.aliauth;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }
    }

    public static final class color {
        private color() {
        }
    }

    public static final class dimen {
        private dimen() {
        }
    }

    public static final class drawable {
        private drawable() {
        }
    }

    public static final class id {
        private id() {
        }
    }

    public static final class integer {
        private integer() {
        }
    }

    public static final class layout {
        private layout() {
        }
    }

    public static final class string {
        private string() {
        }
    }

    public static final class style {
        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem;
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int[] GradientColor;
        public static final int[] GradientColorItem;

        static {
            int[] colorStateListItemAttrs = new int[]{16843173, 16843551, 2130968643};
            ColorStateListItem = colorStateListItemAttrs;
            int[] fontFamilyAttrs = new int[]{2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054};
            FontFamily = fontFamilyAttrs;
            int[] fontFamilyFontAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969046, 2130969055, 2130969056, 2130969057, 2130970443};
            FontFamilyFont = fontFamilyFontAttrs;
            int[] gradientColorAttrs = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
            GradientColor = gradientColorAttrs;
            int[] gradientColorItemAttrs = new int[]{16843173, 16844052};
            GradientColorItem = gradientColorItemAttrs;
        }

        private styleable() {
        }
    }
}
