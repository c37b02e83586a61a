package app.reminder;

import j.p.b.a_2;

/**
 * Condition whose check always answers false; the function passed in is ignored.
 */
public final class AlwaysFalseCondition implements i.p.r.c.b {
    public AlwaysFalseCondition(a_2 function) {}

    @Override
    public final boolean a() {
        // The null check on a constant always passes.
        Boolean invoke = Boolean.FALSE;
        j.p.c.g_2.b(invoke, "invoke(...)");
        return invoke;
    }

}
