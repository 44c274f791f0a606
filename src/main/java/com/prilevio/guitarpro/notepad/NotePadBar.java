/*
 * Note pad tablature bar that draws bends at a fixed offset.
 */
package com.prilevio.guitarpro.notepad;

import android.content.Context;

import com.prilevio.guitarpro.rendering.TabBar;

public class NotePadBar extends TabBar {

        /**
         * Ctor
         *
         * @param theContext    Context
         */
        public NotePadBar(Context theContext, float interSpace) {
            super(theContext, interSpace);
        }

        @Override
        protected float bendValueToY(float y) {
            // The y argument is ignored; with interSpace 10, tablets get -20 and other devices
            // -12.
            return (scoreRenderer != null && scoreRenderer.isTablet()) ? -(interSpace * 2) : -interSpace - 2;
        }

}
