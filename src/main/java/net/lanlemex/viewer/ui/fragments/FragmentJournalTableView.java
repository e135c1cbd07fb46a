/*
 * Shows the journal's pages as a grid of previews. After the base has read the journal in
 * onActivityCreated, it loads the pages synchronously, applies the magazine background and builds
 * the grid adapter. Tapping a cell or choosing the switch menu item replaces this fragment with
 * FragmentJournalView; a tap passes the cell's position as the selected page.
 */
package net.lanlemex.viewer.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.data.model.journal.Magazine;
import net.lanlemex.viewer.data.model.journal.Page;
import net.lanlemex.viewer.data.sources.PageDataSource;
import net.lanlemex.viewer.files.FileManager;
import net.lanlemex.viewer.ui.adapters.FragmentTableViewAdapter;

/**
 * Fragment representing journal preview in table view
 * 
 */
public class FragmentJournalTableView extends FragmentJournalBase implements OnItemClickListener {

    private LinearLayout linearLayoutMain;
    private GridView gridView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_journal_table_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed so that onOptionsItemSelected receives the view-switch menu item.
        setHasOptionsMenu(true);
        linearLayoutMain = (LinearLayout) view.findViewById(R.id.fragment_journal_table_view_main);
        gridView = (GridView) view.findViewById(R.id.fragment_journal_table_view_grid_view);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In grid mode the host's navigation UI is always shown.
        fragmentJournalListener.showNavigationUi(true);

        PageDataSource pageDataSource = new PageDataSource(journalArgument);
        // Pages are loaded synchronously on the UI thread before the adapter is built; as in
        // FragmentJournalView, without magazine data the user gets a toast and the activity closes.
        pageDataSource.forceLoad();
        List<Page> pageList = pageDataSource.getData();
        Magazine magazine = pageDataSource.getMagazine();
        if (magazine == null) {
            Toast.makeText(getActivity(), getString(R.string.toast_journal_view_error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        linearLayoutMain.setBackgroundResource(magazine.getBackgroundDocumentResource());

        // The adapter loads page previews from the magazine's directory on disk.
        String journalPath = FileManager.getInstance().getMagazineDirectory(journalArgument);
        FragmentTableViewAdapter gridViewAdapter = new FragmentTableViewAdapter(getActivity(), pageList, journalPath,
                magazine);

        gridView.setAdapter(gridViewAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_fragment_journal_view_switch:
                // This class never reads selectedPage from its arguments and only changes it in
                // onItemClick, which switches right away, so the menu switch always sends its
                // initial 0 and the reader opens at the first page.
                switchToOtherView(new FragmentJournalView(), false, true);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The grid position is used directly as the page index for the reader.
        selectedPage = position;
        switchToOtherView(new FragmentJournalView(), false, true);
    }
}
