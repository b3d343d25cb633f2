/*
 * Declares one hook that returns a GL to use in place of the given one.
 */
package nils.livewallpaperbase.newer;

import javax.microedition.khronos.opengles.GL;

interface GLWrapper
{
    GL wrap(GL gl);
}
