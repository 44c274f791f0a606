/*
 * Listener contract receiving a SectionDataModel when its onClick notification fires.
 */
package com.prilevio.guitarpro.huawei.recyclerview;

import com.prilevio.guitarpro.huawei.data.model.SectionDataModel;

public interface SeeAllClickCallback {

    void onClick(SectionDataModel seeAllData);

}
