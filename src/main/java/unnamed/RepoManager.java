/*
 * Keeps one process-wide registry of Repo objects, grouped by host and keyed within each host by a
 * URL built from the descriptor. Creation goes through the shared instance, which prepares the
 * host and then, under a lock on the map, adds a new Repo. A second repo with the same URL on the
 * same host is rejected.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class RepoManager {
  /**
   * The static newLocalRepo delegates to this instance, so all callers share one map.
   */
  public static final RepoManager instance = new RepoManager();

  public final Map<RepoHost, Map<String, Repo>> repos = new HashMap<>();

  public final Repo createLocalRepo2(RepoHost host, RepoDescriptor descriptor, RemoteDatabase remoteDatabase) {
    Repo repo;
    // prepare runs outside the lock and before the duplicate check, so it is called even when
    // creation then throws.
    host.prepare();

    // Repos are keyed per host by their URL.
    String repoName = "https://" + descriptor.host + "/" + descriptor.path;

    // The lock covers the check, the creation and the insert, so two threads creating the same
    // repo cannot both succeed.
    synchronized (repos) {

      if (!repos.containsKey(host)) {
        HashMap<String, Repo> map = new HashMap<>();
        repos.put(host, map);
      }

      Map<String, Repo> map = repos.get(host);

      if (map.containsKey(repoName)) {
        // The repo already registered stays in the map, and the new one is never built.
        throw new IllegalStateException("createLocalRepo() called for existing repo.");
      }
      repo = new Repo(descriptor, host, remoteDatabase);
      map.put(repoName, repo);
    }
    return repo;
  }

  public static Repo newLocalRepo(RepoHost host, RepoDescriptor descriptor, RemoteDatabase remoteDatabase) {
    return instance.createLocalRepo2(host, descriptor, remoteDatabase);
  }

}
