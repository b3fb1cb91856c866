package app.wallpaper;

import coroutines.Continuation;
import flow.Flow;

import java.util.List;

public interface GroupDao {
    Object load(Continuation continuation);

    /**
     * Both observeGroups and getAll return Flows; only load and insertGroups take a Continuation.
     */
    Flow observeGroups();

    Object insertGroups(List list, Continuation continuation);

    Flow getAll();
}
