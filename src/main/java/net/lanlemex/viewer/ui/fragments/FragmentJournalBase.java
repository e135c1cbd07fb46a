/*
 * Shared base for the journal screens. It requires a host that implements
 * IFragmentJournalListener, reads the Journal from the arguments in onActivityCreated, and passes
 * both the journal and selectedPage on when it switches to another journal fragment. Because
 * onAttach runs before onActivityCreated, subclasses that call super first can rely on both
 * fragmentJournalListener and journalArgument being set.
 */
package net.lanlemex.viewer.ui.fragments;

import android.app.Activity;
import android.os.Bundle;

import net.lanlemex.viewer.data.model.server.Journal;

/**
 * Base functionality of fragments used in journal activity
 * 
 */
public abstract class FragmentJournalBase extends FragmentBase {

    public final static String BUNDLE_EXTRA_JOURNAL = "bundle_extra_journal";
    /**
     * Key for the page index that switchToOtherView hands over; FragmentJournalView reads it when
     * it starts.
     */
    public final static String BUNDLE_EXTRA_SELECTED_PAGE = "bundle_extra_selected_page";

    protected IFragmentJournalListener fragmentJournalListener;

    protected Journal journalArgument;

    /**
     * Index of the current page. Subclasses update it, and switchToOtherView forwards it to the
     * next fragment.
     */
    protected int selectedPage = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            fragmentJournalListener = (IFragmentJournalListener) activity;
        } catch (ClassCastException e) {
            // Unlike the popup base, a host without the interface fails at once during attach.
            throw new IllegalArgumentException("Activity have to implement IFragmentJournalListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing journal stops the fragment here, so subclass code never runs with a null
        // journalArgument.
        if (getArguments() == null || getArguments().getSerializable(BUNDLE_EXTRA_JOURNAL) == null) {
            throw new IllegalStateException("JOURNAL EXTRA MISSED");
        }
        journalArgument = (Journal) getArguments().getSerializable(BUNDLE_EXTRA_JOURNAL);
    }

    protected void switchToOtherView(FragmentJournalBase fragmentJournalBase, boolean addToBackStack,
                                     boolean clearBackStack) {
        // Each switch builds a new bundle holding the same journal and the current selectedPage,
        // so the page position carries over.
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_EXTRA_JOURNAL, journalArgument);
        bundle.putInt(BUNDLE_EXTRA_SELECTED_PAGE, selectedPage);
        fragmentJournalBase.setArguments(bundle);
        fragmentJournalListener.replaceFragment(fragmentJournalBase, addToBackStack, clearBackStack);
    }
}
