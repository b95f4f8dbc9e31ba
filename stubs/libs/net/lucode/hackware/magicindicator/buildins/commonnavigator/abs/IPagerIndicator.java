/** Stand-in for MagicIndicator's IPagerIndicator (library not served): the mark under the current tab. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Receives the bounds of every title, in the indicator's own coordinates, after each layout. */
    void onPositionDataProvide(List<PositionData> dataList);
}
