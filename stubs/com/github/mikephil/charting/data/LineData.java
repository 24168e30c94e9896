// Stand-in for MPAndroidChart's LineData (not served by any registry here): a chart's x labels and
// its line data sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private List<String> mXVals = new ArrayList<String>();
    private List<ILineDataSet> mDataSets = new ArrayList<ILineDataSet>();

    public LineData() {
    }

    /** Ignored: the chart draws no values. */
    public void setValueTextColor(int color) {
    }

    /** Returns null when there is no data set at this index. */
    public ILineDataSet getDataSetByIndex(int index) {
        if (index < 0 || index >= mDataSets.size())
            return null;
        return mDataSets.get(index);
    }

    public void addDataSet(ILineDataSet d) {
        mDataSets.add(d);
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public void addXValue(String xVal) {
        mXVals.add(xVal);
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    /** Adds the entry to the data set at dataSetIndex; an index with no data set is ignored. */
    public void addEntry(Entry e, int dataSetIndex) {
        ILineDataSet set = getDataSetByIndex(dataSetIndex);
        if (set != null)
            set.addEntry(e);
    }

    /** Removes every data set and x label. */
    public void clearValues() {
        mDataSets.clear();
        mXVals.clear();
    }
}
